/*
 * Robolectric tests cover order detail, order again, the pending-review queue and rating from the
 * product screen. Each test seeds sellers, customers, dishes and orders through TestServer calls,
 * which take an action name and key-value pairs. It then signs in and builds each activity from
 * the intent the previous screen started. Helpers such as seller, register, dish, delivered,
 * dashboard, alert and ok come from the static import of OrdersTest. Assertions check both the
 * screen text and the server state fetched back afterwards.
 */
package com.obtevan.reval.myorder;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.obtevan.reval.DashboardActivity;
import com.obtevan.reval.R;
import com.obtevan.reval.TestServer;
import com.obtevan.reval.cart.OrderAgainDetailActivity;
import com.obtevan.reval.customcontrols.SimpleRatingBar;
import com.obtevan.reval.product.ProductDetailActivity;
import com.obtevan.reval.services.BackgroundTaskOnLaunch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.obtevan.reval.TestServer.call;
import static com.obtevan.reval.myorder.OrdersTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Order detail, order again, the pending-review queue and rating from the product screen. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailRatingTest {

    /**
     * Reads the text of the TextView with the given id in the activity.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Formats an amount with the app's price string, so expectations match the screen exactly.
     */
    static String price(String amount) {
        return String.format(str(R.string.product_price), amount);
    }

    /**
     * Fetches a dish's detail and returns its "Dish" node.
     */
    static JsonNode product(long dish) {
        return call("getDishDetail", "dishId", dish).path("Dish");
    }

    @Test
    public void orderDetailShowsItemsTotalsAddressAndStatus() {
        // Tea at 4 and Cookies at 12.5 give a subtotal of 2×4 + 1×12.5 = 20.50. With a delivery
        // fee of 5 the total is 25.50.
        long seller = seller(), customer = register(2), d1 = dish(seller, "Tea", "4"), d2 = dish(seller, "Cookies", "12.5");
        call("addDeliveryAddress", "userId", customer, "address", "Marina Walk", "address_info", "Tower 2");
        // Uses the id of the first saved address, the one just added.
        long address = call("getDeliveryAddressList", "userId", customer).path("Delivery_Address").path(0).path("id").asLong();
        call("placeCartOrder", "userId", customer, "chefId", seller, "dish_array",
                "[{\"dishId\":" + d1 + ",\"dishQty\":2},{\"dishId\":" + d2 + ",\"dishQty\":1}]", "delivery_method", 2,
                "payment_type", 1, "emirate_id", 2, "delivery_address_id", address);
        DashboardActivity dash = dashboard(customer, 2).get();
        // Opens the first row of the first dashboard tab, the newly placed order.
        row(tab(dash, 0), 0).performClick();

        Intent intent = shadowOf(dash).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), intent.getComponent().getClassName());
        OrderDetailActivity a = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        RecyclerView items = a.findViewById(R.id.recyclerList);
        await(() -> items.getAdapter() != null);
        assertEquals(2, items.getAdapter().getItemCount());
        assertEquals(str(R.string.status_msg_pending_customer), text(a, R.id.txtOrderStatus));
        assertEquals(price("20.50"), text(a, R.id.txtSubTotalValue));
        assertEquals(price("5"), text(a, R.id.txtDeliveryFeeValue));
        assertEquals(price("25.50"), text(a, R.id.txtTotalValue));
        assertEquals(String.format(str(R.string.str_format_address_order), "Marina Walk", "Tower 2"), text(a, R.id.txtAddress));
        assertEquals(str(R.string.cod), text(a, R.id.txtPaymentMethod));
    }

    @Test
    public void orderDetailOfSomeoneElsesOrderShowsTheServerMessage() {
        // A second customer who did not place the order opens it by id.
        long seller = seller(), customer = register(2), stranger = register(2);
        long id = order(customer, seller, dish(seller, "Musk", "70"));
        signIn(stranger, 2);
        OrderDetailActivity a = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("order_id", id)).setup().get();
        await(() -> alert() != null && alert().isShowing());
        assertEquals("This order does not exist.", alertText());
        ok();
        // After the server's message is acknowledged, the detail screen closes.
        assertTrue(a.isFinishing());
    }

    @Test
    public void orderAgainFillsCheckoutAtCurrentPricesAndPlacesIt() {
        long seller = seller(), customer = register(2), d = dish(seller, "Honey", "40");
        long old = delivered(customer, seller, d);
        // The price rises from 40 to 45 after delivery, so order again must quote 45.
        call("EditDishDetailV2", "dishId", d, "dish_name", "Honey", "dish_price", "45", "dish_qty", 999, "is_Active", 1);
        DashboardActivity dash = dashboard(customer, 2).get();
        MyOrderListFragment past = selectTab(dash, 1);
        // Presses order again on the first row of tab 1, the past orders.
        click(past, 0, R.id.btnOrderAgain);

        Intent intent = shadowOf(dash).getNextStartedActivityForResult().intent;
        OrderAgainDetailActivity a = Robolectric.buildActivity(OrderAgainDetailActivity.class, intent).setup().get();
        await(() -> ((RecyclerView) a.findViewById(R.id.recyclerList)).getAdapter() != null);
        // Shows the current price of 45.00, not the delivered price of 40.
        assertEquals(price("45.00"), text(a, R.id.txtTotalValue));
        assertEquals(View.GONE, a.findViewById(R.id.actCheckoutProgressBar).getVisibility());
        a.findViewById(R.id.btnPlaceOrder).performClick();
        await(() -> alert() != null && alert().isShowing());
        ok();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JsonNode placed = call("getPendingUserCartOrders", "userId", customer, "offset", 0).path("Orders").path(0);
        // Placing creates a new order rather than reusing the delivered one.
        assertTrue(placed.path("id").asLong() != old);
        assertEquals("45", placed.path("total_price").asText());
    }

    @Test
    public void pendingReviewsArePromptedOnTheDashboardAndRatedOrSkippedInTurn() {
        long seller = seller(), customer = register(2), d1 = dish(seller, "Saffron", "30"), d2 = dish(seller, "Cardamom", "10");
        // Both dishes are delivered, so both wait in the review queue, Saffron first.
        delivered(customer, seller, d1, d2);
        signIn(customer, 2);
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The dashboard starts a launch service, which Robolectric only records. It is built and
        // run by hand here so its work happens.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BackgroundTaskOnLaunch.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(BackgroundTaskOnLaunch.class, service).create().handleIntent();
        // The service's work leads the dashboard to open the rating screen.
        await(() -> shadowOf(dash).peekNextStartedActivity() != null);
        Intent queue = shadowOf(dash).getNextStartedActivity();
        assertEquals(ProductRatingActivity.class.getName(), queue.getComponent().getClassName());

        ProductRatingActivity a = Robolectric.buildActivity(ProductRatingActivity.class, queue).setup().get();
        assertEquals("Saffron", text(a, R.id.txtProductName));
        ((SimpleRatingBar) a.findViewById(R.id.productRatingbar)).setRating(4);
        ((EditText) a.findViewById(R.id.edtFeedback)).setText(" Fragrant ");
        a.findViewById(R.id.btnAddReview).performClick();
        a.findViewById(R.id.btnAddReview).performClick();   // a second tap before the answer sends nothing more
        // Lets the single review request complete before the next dish is checked.
        TestServer.settle();
        assertEquals("Cardamom", text(a, R.id.txtProductName));
        assertFalse(a.isFinishing());
        // Skipping the last pending dish closes the screen.
        a.findViewById(R.id.txtSkipReview).performClick();
        await(a::isFinishing);

        assertEquals(0, call("getPendingCartDishReview", "user_id", customer).path("Dish").size());
        // Only the rated dish gets 4. The skipped one keeps 0.
        assertEquals(4.0, product(d1).path("ratings").asDouble(), 0);
        assertEquals(0.0, product(d2).path("ratings").asDouble(), 0);
    }

    @Test
    public void productDetailRatesADeliveredProductAndEditsThatReview() {
        long seller = seller(), customer = register(2), d = dish(seller, "Bakhoor", "60");
        delivered(customer, seller, d);
        signIn(customer, 2);
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("dish_id", d)).setup().get();
        View give = detail.findViewById(R.id.btnGiveReview);
        // The review button appears only after the screen confirms a delivered purchase of this
        // dish.
        await(() -> give.getVisibility() == View.VISIBLE);

        give.performClick();
        Intent rate = shadowOf(detail).getNextStartedActivityForResult().intent;
        ProductRatingActivity a = Robolectric.buildActivity(ProductRatingActivity.class, rate).setup().get();
        assertEquals("Bakhoor", text(a, R.id.txtProductName));
        ((SimpleRatingBar) a.findViewById(R.id.productRatingbar)).setRating(5);
        ((EditText) a.findViewById(R.id.edtFeedback)).setText("Lovely");
        a.findViewById(R.id.btnAddReview).performClick();
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(5.0, product(d).path("ratings").asDouble(), 0);

        // Returning OK to the detail screen makes it reload, after which the button offers
        // editing.
        shadowOf(detail).receiveResult(rate, Activity.RESULT_OK, null);
        await(() -> ((TextView) give).getText().toString().equals(str(R.string.edit_review)));
        give.performClick();
        ProductRatingActivity edit = Robolectric.buildActivity(ProductRatingActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("Lovely", text(edit, R.id.edtFeedback));
        assertEquals(5f, ((SimpleRatingBar) edit.findViewById(R.id.productRatingbar)).getRating(), 0);
        // When editing, skip is hidden and the button reads update.
        assertEquals(View.GONE, edit.findViewById(R.id.txtSkipReview).getVisibility());
        assertEquals(str(R.string.update_review), text(edit, R.id.btnAddReview));
        ((SimpleRatingBar) edit.findViewById(R.id.productRatingbar)).setRating(2);
        edit.findViewById(R.id.btnAddReview).performClick();
        await(edit::isFinishing);
        // The rating becomes 2, not the 3.5 mean of 5 and 2, so the earlier review is replaced and
        // no second one is added.
        assertEquals(2.0, product(d).path("ratings").asDouble(), 0);
    }
}
