package com.obtevan.reval.localdb.helper;

import android.content.Context;
import android.util.Log;

import com.obtevan.reval.localdb.model.CartRealm;
import com.obtevan.reval.model.CartModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Cart operations on the local Realm, going through a RealmHelper that holds one Realm instance.
 */
public class CartTableRealmMethod {
    private static final String TAG = "CartTableRealmMethod";
    RealmHelper realmHelper;

    public CartTableRealmMethod(Context context) {
        this.realmHelper = new RealmHelper(context);
    }

    /**
     * Add table object to local DB
     * @param cartRealm add CartRealm Object in database
     */
    public void addCartItem(CartRealm cartRealm) {
        try {
            realmHelper.addObjectInTable(cartRealm);
            Log.e(TAG,"Added item to cart : ");
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.toString());
        }
    }

    /**
     * @param cartModel mapped to a CartRealm Object and added in database
     */
    public void addCartItem(CartModel cartModel) {
        try {
            realmHelper.addObjectInTable(mapObjectWithRealm(cartModel));
            Log.e(TAG,"Added item to cart : ");
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.toString());
        }
    }

    //close the Realm instance if it is still open
    public void closeDB(){
        // Closes the helper's shared instance; any later query through this object then throws.
        if(realmHelper.getRealm() != null && !realmHelper.getRealm().isClosed())
            realmHelper.getRealm().close();
    }

    /**
     * get CartRealm Object from Table using user_id and dish_id
     *
     * @param user_id local DB Table User_Id
     * @param dish_id   local DB Table Dish_Id
     * @return CartRealm
     */
    public CartRealm getCartItemById(long user_id,long dish_id) {
        // Returns a managed object, or null when that user has no row for that dish. It is only
        // valid while the Realm is open.
        return realmHelper.getRealm().where(CartRealm.class).equalTo("user_id", user_id).equalTo("dish_id",dish_id).findFirst();
    }

    /**
     * get unmanaged copies of all CartRealm Objects of a user
     *
     * @param user_id local DB Table User_Id
     * @return list of CartRealm, or null on failure
     */
    public ArrayList<CartRealm> getCartItems(long user_id) {
        // Stays null when the query or the copy throws, so callers must handle null as well as an
        // empty list.
        ArrayList<CartRealm> cartList = null;
        try {
            // copyFromRealm detaches the rows, so the list can still be used after closeDB.
            List<CartRealm> list= realmHelper.getRealm().copyFromRealm(realmHelper.getRealm().where(CartRealm.class).equalTo("user_id", user_id).findAll());
            if(list != null){
                cartList = new ArrayList<>(list);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.toString());
        }
        return cartList;
    }

    public int getCartQuantity(long user_id){
        // A user with no rows sums to 0.
        return realmHelper.getRealm().where(CartRealm.class).equalTo("user_id", user_id).findAll().sum("qty").intValue();
    }

    public double getCartValue(long user_id){
        return realmHelper.getRealm().where(CartRealm.class).equalTo("user_id", user_id).findAll().sum("total_price").doubleValue();
    }

    //get first CartRealm Object of the user
    public CartRealm getCurrentCartDetail(long user_id) {
        return realmHelper.getRealm().where(CartRealm.class).equalTo("user_id", user_id).findFirst();
    }

    //get highest id in the cart table, 0 if empty
    public long getLastInsertedId() {
        // max returns null on an empty table, so the first id handed out becomes 1.
        Number currentIdNum = realmHelper.getRealm().where(CartRealm.class).findAll().max("id");
        if (currentIdNum == null) {
            return 0;
        } else {
            return currentIdNum.longValue();
        }
    }

    public CartRealm mapObjectWithRealm(CartModel cartModel){
        // An id of 0 marks a new line and gets max id + 1, so max 7 gives 8. This also writes the
        // id back into cartModel. Any other id overwrites the row that has it.
        if(cartModel.getId() == 0) {
            cartModel.setId(getLastInsertedId() + 1);
            return new CartRealm(cartModel);
        }else {
            return new CartRealm(cartModel);
        }
    }

    /**
     * Remove table object from local DB
     * @param cartRealm remove  Object from database
     */
    public void removeCartItem(CartRealm cartRealm) {
        try {
            // Deletes by primary key only, so an unmanaged copy works here too.
            realmHelper.deleteRowFromTable(cartRealm.getId());
            Log.e(TAG,"item removed : ");
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.toString());
        }
    }

}
