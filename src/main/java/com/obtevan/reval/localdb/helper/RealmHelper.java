/*
 * Wraps one Realm instance, opened in the constructor, and runs each write inside
 * executeTransaction so that Realm commits or cancels it as a unit. Add, delete and drop calls
 * catch their exceptions: three ignore them and dropRealmDatabase prints the stack trace. The
 * record count runs outside a transaction and lets exceptions propagate.
 */
package com.obtevan.reval.localdb.helper;

import android.content.Context;

import com.obtevan.reval.localdb.base.RealmAdaptor;
import com.obtevan.reval.localdb.model.CartRealm;

import io.realm.Realm;
import io.realm.RealmObject;

public class RealmHelper {
    private final String TAG = RealmHelper.class.getSimpleName();
    /**
     * All methods here share this instance, and getRealm hands it out;
     * CartTableRealmMethod.closeDB closes it and nothing here reopens it.
     */
    public Realm realm;

    public RealmHelper(Context context) {
        this.realm = RealmAdaptor.getInstance(context);
    }

    public void addObjectInTable(final RealmObject object) {
        try {
            // insertOrUpdate replaces the row that has the same primary key, or adds a new row
            // when there is none.
            realm.executeTransaction(realm -> realm.insertOrUpdate(object));
        } catch (Exception ignored) {
        }
    }

    public Realm getRealm() {
        return realm;
    }

    public void deleteRowFromTable(long id) {
        try {
            // Deletes every CartRealm row whose id matches; when nothing matches, the table is
            // left unchanged.
            realm.executeTransaction(realm -> realm.where(CartRealm.class)
                    .equalTo("id", id).findAll()
                    .deleteAllFromRealm());
        } catch (Exception ignored) {
        }
    }

    public void dropRealmDatabase() {
        try {
            // Clears only CartRealm rows, whereas dropTable takes any model class.
            realm.executeTransaction(realm -> realm.delete(CartRealm.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dropTable(final Class modelClass) {
        try {
            realm.executeTransaction(realm1 -> realm1.delete(modelClass));
        } catch (Exception ignored) {
        }
    }

    public int getTotalRecordsInTable(Class modelClass) {
        // Loads every row of the class and returns how many there are.
        return realm.where(modelClass).findAll().size();
    }

}
