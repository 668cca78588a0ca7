/*
 * Robolectric tests cover the cart, the payment-mode choice and checkout. Cart lines are written
 * to the local Realm store with line(), screens are built with the extras the app passes between
 * them, and the resulting orders, stock and cart are read back. Prices are compared as formatted
 * strings through aed(), so the expected text follows the product_price resource. CheckoutActivity
 * takes a delivery_mode and an optional address, and the tests check which seller terms and
 * minimum amounts it refuses. A placed delivery order sets the static
 * AppConstants.LOAD_ORDER_FRAGMENT, so it is reset after every test.
 */
package com.obtevan.reval.cart;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.obtevan.reval.DashboardActivity;
import com.obtevan.reval.R;
import com.obtevan.reval.addressselection.AddressListActivity;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.model.AddressModel;
import com.obtevan.reval.orderpayment.SelectPaymentModeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.obtevan.reval.cart.Shop.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CartCheckoutTest {

    /**
     * The flag is static and outlives the test that set it, so clearing it keeps later dashboards
     * from inheriting it.
     */
    @After
    public void dashboardOpensFindAgain() {
        AppConstants.LOAD_ORDER_FRAGMENT = false;
    }

    static String aed(String value) {
        return str(R.string.product_price, value);
    }

    /**
     * payment_mode is always 1 here; for pick-up the address extra is left out entirely rather
     * than set to null.
     */
    static CheckoutActivity checkout(int mode, AddressModel address) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CheckoutActivity.class)
                .putExtra("delivery_mode", mode).putExtra("payment_mode", 1);
        if (address != null)
            i.putExtra("address", address);
        return Robolectric.buildActivity(CheckoutActivity.class, i).setup().get();
    }

    /**
     * Built locally, without a server call; callers pass an id returned by Shop.address so
     * checkout sends a real server address id.
     */
    static AddressModel address(long id, String text, String info) {
        AddressModel a = new AddressModel();
        a.setId(id);
        a.setAddress(text);
        a.setAddress_info(info);
        return a;
    }

    @Test
    public void cartShowsLinesTotalsAndEditsTheLocalStore() {
        long chef = seller(3, "30"), user = customer();
        line(user, chef, dish(chef, "Dates", "10", 20), "Dates", 10, 2, 2, 10, 30, DUBAI);
        line(user, chef, dish(chef, "Honey", "7.5", 20), "Honey", 7.5, 1, 2, 10, 30, DUBAI);
        Activity a = Robolectric.buildActivity(CartDetailActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerList);

        assertEquals("Date House", text(a, R.id.txtSellerName));
        // The asserted sums trace as 20.00 for the Dates row plus 7.50 for Honey, 27.50, and the
        // 10.00 fee makes 37.50.
        assertEquals(aed("27.50"), text(a, R.id.txtSubTotalValue));
        assertEquals(aed("10.00"), text(a, R.id.txtDeliveryFeeValue));
        assertEquals(aed("37.50"), text(a, R.id.txtTotalValue));
        assertEquals(str(R.string.min_order_cart, "30.00"), text(a, R.id.txtMinOrder));
        assertEquals(aed("20.00"), text(row(list, 0), R.id.txtProductPrice));

        // Adding one to Dates makes 3 x 10 = 30.00, and with Honey's 7.50 the subtotal is 37.50.
        row(list, 0).findViewById(R.id.imgQtyAdd).performClick();
        assertEquals("3", text(row(list, 0), R.id.txtProductQty));
        assertEquals(aed("37.50"), text(a, R.id.txtSubTotalValue));
        row(list, 1).findViewById(R.id.imgQtyMinus).performClick();   // qty 1: the line goes
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, cartSize(user));
        // With only Dates left at 30.00, the total is 30.00 plus the 10.00 fee, 40.00.
        assertEquals(aed("40.00"), text(a, R.id.txtTotalValue));
        row(list, 0).findViewById(R.id.imgQtyMinus).performClick();
        // Minus takes Dates back to 2, so 20.00.
        assertEquals(aed("20.00"), text(a, R.id.txtSubTotalValue));

        // Removing the last line empties the local cart and shows the empty-cart alert; dismissing
        // it finishes the screen.
        row(list, 0).findViewById(R.id.txtRemoveItem).performClick();
        assertEquals(str(R.string.your_cart_is_empty), alertText());
        assertEquals(0, cartSize(user));
        ok();
        assertTrue(a.isFinishing());

        // A new cart screen on the empty store shows the no-data view instead of the details.
        Activity empty = Robolectric.buildActivity(CartDetailActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txtNoData).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.layoutCartDetails).getVisibility());
    }

    @Test
    public void paymentModeOffersWhatTheCartAllowsAndGoesOn() {
        customer();
        // delivery_mode 3 offers both methods with pick-up preselected, so Next goes straight to
        // checkout with delivery_mode 1.
        Intent both = new Intent(RuntimeEnvironment.getApplication(), SelectPaymentModeActivity.class).putExtra("delivery_mode", 3);
        Activity a = Robolectric.buildActivity(SelectPaymentModeActivity.class, both).setup().get();
        a.findViewById(R.id.btnNext).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CheckoutActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("delivery_mode", 0));
        assertEquals(1, next.getIntExtra("payment_mode", 0));

        // Choosing delivery goes to the address list first, carrying the payment mode on.
        a.findViewById(R.id.radioButtonDelivery).performClick();
        a.findViewById(R.id.btnNext).performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(AddressListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("payment_mode", 0));
        shadowOf(a).receiveResult(next, Activity.RESULT_OK, null);   // the order was placed further on
        assertTrue(a.isFinishing());

        // The both intent is reused with delivery_mode 1, which hides the delivery choice.
        Activity pickupOnly = Robolectric.buildActivity(SelectPaymentModeActivity.class, both.putExtra("delivery_mode", 1)).setup().get();
        assertEquals(View.GONE, pickupOnly.findViewById(R.id.radioButtonDelivery).getVisibility());

        // With no delivery_mode and nothing checked, Next only alerts and starts nothing.
        Activity none = Robolectric.buildActivity(SelectPaymentModeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectPaymentModeActivity.class)).setup().get();
        ((RadioGroup) none.findViewById(R.id.radioGroupDeliveryMode)).clearCheck();
        none.findViewById(R.id.btnNext).performClick();
        assertEquals(str(R.string.select_delivery_method_cart), alertText());
        assertNull(shadowOf(none).getNextStartedActivity());
    }

    @Test
    public void deliveryCheckoutPlacesTheOrderEmptiesTheCartAndOpensMyOrders() {
        long chef = seller(3, "30"), user = customer(), dates = dish(chef, "Dates", "12", 10);
        long addr = Shop.address(user, "Villa 9, Jumeirah", "Blue gate");
        line(user, chef, dates, "Dates", 12, 3, 3, 10, 30, DUBAI);
        CheckoutActivity a = checkout(2, address(addr, "Villa 9, Jumeirah", "Blue gate"));
        // The delivery time arrives from the server after setup, so waiting on it marks the data
        // as loaded.
        await(() -> text(a, R.id.txtAverageDeliveryTime).equals("45 min"));
        // 3 x 12 gives 36.00, and with the 10 fee the total begins with 46.
        assertEquals(aed("36.00"), text(a, R.id.txtSubTotalValue));
        assertTrue(text(a, R.id.txtDeliveryFeeValue).startsWith(aed("10")));
        assertTrue(text(a, R.id.txtTotalValue).startsWith(aed("46")));
        assertEquals(str(R.string.str_format_address_order, "Villa 9, Jumeirah", "Blue gate"), text(a, R.id.txtAddress));
        assertEquals(str(R.string.cod), text(a, R.id.txtPaymentMethod));
        assertEquals(View.GONE, a.findViewById(R.id.actCheckoutProgressBar).getVisibility());

        a.findViewById(R.id.btnPlaceOrder).performClick();
        await(() -> alert() != null);
        JsonNode order = lastOrder(user);
        assertTrue(alertText().contains(order.path("order_number").asText()));
        assertEquals(1, order.path("status").asInt());
        assertEquals(3, order.path("quantity").asInt());
        // The server order keeps the same sums, and the stock of 10 drops by 3 to 7.
        assertEquals("46", order.path("total_price").asText());
        assertEquals("10", order.path("delivery_fee").asText());
        assertEquals("Villa 9, Jumeirah", order.path("pickup_address").asText());
        assertEquals(7, stock(dates));
        assertEquals(0, cartSize(user));
        ok();
        assertEquals(DashboardActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppConstants.LOAD_ORDER_FRAGMENT);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());   // unwinds address list, payment mode, cart
        assertTrue(a.isFinishing());
    }

    @Test
    public void pickupCheckoutShowsAndSendsTheStorePoint() {
        long chef = seller(1, "0"), user = customer(), dates = dish(chef, "Dates", "12", 10);
        line(user, chef, dates, "Dates", 12, 2, 1, 0, 0, DUBAI);
        // Pick-up needs no address: the screen fills in the seller's point and shows the seller's
        // name beneath it.
        CheckoutActivity a = checkout(1, null);
        await(() -> !text(a, R.id.txtAddress).isEmpty());
        assertEquals(str(R.string.str_format_address_order, "Souk 1", "Gate 4"), text(a, R.id.txtAddress));
        assertEquals("Date House", text(a, R.id.txtSubTitleAddress));
        a.findViewById(R.id.btnPlaceOrder).performClick();
        await(() -> alert() != null);
        JsonNode order = lastOrder(user);
        // 2 x 12 = 24, with no fee for pick-up.
        assertEquals("24", order.path("total_price").asText());
        assertEquals("Souk 1", order.path("pickup_address").asText());
        assertEquals(8, stock(dates));
    }

    @Test
    public void sellerTermsAndMinimumOrderRefuseTheCheckout() {
        // As the refusals below show, both offers both methods with a 30.00 minimum, while
        // pickupOnly offers only pick-up.
        long both = seller(3, "30"), pickupOnly = seller(1, "0"), user = customer();
        AddressModel home = address(Shop.address(user, "Villa 9", ""), "Villa 9", "");

        line(user, pickupOnly, dish(pickupOnly, "Figs", "12", 10), "Figs", 12, 1, 1, 0, 0, DUBAI);
        // Asking for delivery from a pick-up-only seller is refused with an alert, and the screen
        // finishes.
        CheckoutActivity a = checkout(2, home);
        await(() -> alert() != null);
        assertEquals(str(R.string.cart_delivery_method_not_found), alertText());
        ok();
        assertTrue(a.isFinishing());
        cartClear(user);

        // A cart line in Fujairah is refused for both methods, each alert naming the emirate.
        line(user, both, dish(both, "Dates", "12", 10), "Dates", 12, 2, 3, 0, 0, FUJAIRAH);
        checkout(1, null);
        await(() -> alert() != null);
        assertEquals(str(R.string.seller_pickup_not_provide, "Fujairah"), alertText());
        ok();
        checkout(2, home);
        await(() -> alert() != null);
        assertEquals(str(R.string.seller_delivery_not_provide, "Fujairah"), alertText());
        ok();
        cartClear(user);

        // 2 x 12 = 24 is under the 30.00 minimum, so placing the order only alerts, the screen
        // stays open and no order reaches the server.
        line(user, both, dish(both, "Honey", "12", 10), "Honey", 12, 2, 3, 10, 30, DUBAI);
        CheckoutActivity under = checkout(2, home);
        await(() -> text(under, R.id.txtAverageDeliveryTime).equals("45 min"));
        under.findViewById(R.id.btnPlaceOrder).performClick();
        assertEquals(str(R.string.place_order_min_amount, "30.00"), alertText());
        ok();
        assertFalse(under.isFinishing());
        assertTrue(lastOrder(user).isMissingNode());
    }

    /**
     * Empties the local cart row by row, then closes the database handle it opened.
     */
    static void cartClear(long user) {
        com.obtevan.reval.localdb.helper.CartTableRealmMethod db =
                new com.obtevan.reval.localdb.helper.CartTableRealmMethod(RuntimeEnvironment.getApplication());
        for (com.obtevan.reval.localdb.model.CartRealm r : db.getCartItems(user))
            db.removeCartItem(r);
        db.closeDB();
    }
}
