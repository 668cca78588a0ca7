/*
 * Checks the local Realm cart table. Lines for two users are added, then ids, per-user quantity
 * and value totals, lookup by user and dish, and removal are checked.
 */
package com.obtevan.reval.localdb;

import com.obtevan.reval.localdb.helper.CartTableRealmMethod;
import com.obtevan.reval.localdb.model.CartRealm;
import com.obtevan.reval.model.CartModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CartTableRealmMethodTest {

    /**
     * A line with only user, dish, quantity and price set; every other field keeps its default.
     */
    private static CartModel line(long userId, long dishId, int qty, double price) {
        CartModel model = new CartModel();
        model.setUser_id(userId);
        model.setDish_id(dishId);
        model.setQty(qty);
        model.setPrice(price);
        return model;
    }

    @Test
    public void linesAddUpPerUserAndCanBeRemoved() {
        CartTableRealmMethod cart = new CartTableRealmMethod(RuntimeEnvironment.getApplication());
        CartModel first = line(7, 100, 3, 12.5);
        cart.addCartItem(first);
        cart.addCartItem(line(7, 101, 1, 4));
        cart.addCartItem(line(8, 100, 2, 5));

        // addCartItem writes the new id back into the given model. Ids count across all users, so
        // the third add gives 3.
        assertEquals(1, first.getId());
        assertEquals(3, cart.getLastInsertedId());
        assertEquals(4, cart.getCartQuantity(7));
        // User 7's value is 3 × 12.5 + 1 × 4 = 41.5, and user 8's line is not included.
        assertEquals(41.5, cart.getCartValue(7), 1e-9);
        assertEquals(2, cart.getCartItems(7).size());
        assertEquals(2, cart.getCartQuantity(8));

        CartRealm row = cart.getCartItemById(7, 100);
        // Total price is quantity times price: 3 × 12.5 = 37.5.
        assertEquals(37.5, row.getTotal_price(), 1e-9);
        cart.removeCartItem(row);
        assertNull(cart.getCartItemById(7, 100));
        assertEquals(1, cart.getCartQuantity(7));
        // Removing user 7's line for dish 100 leaves user 8's line for the same dish alone.
        assertEquals(2, cart.getCartQuantity(8));
    }
}
