/*
 * Robolectric tests that seed users, dishes and orders by calling the TestServer's services
 * directly, then start DashboardActivity signed in as one of those users and check the My Orders
 * pending and past tabs against the server's records. The seeding helpers build state through the
 * same services the app calls. The driving helpers write the session keys before the activity is
 * built, wait on the main looper and the server, and lay out the RecyclerView so that rows exist.
 * lost() makes one service unreachable for a while to exercise the app's failure path. Every test
 * registers fresh users with random emails, so no test sees another's orders.
 */
package com.obtevan.reval.myorder;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.obtevan.reval.DashboardActivity;
import com.obtevan.reval.R;
import com.obtevan.reval.TestServer;
import com.obtevan.reval.helper.SessionVariables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import reval.server.Server;

import static com.obtevan.reval.TestServer.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Order lists, status changes and cancelling, driven through the Dashboard's My Orders screen. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    // ------------------------------------------------------------ seeding through the server's services

    static long register(int role) {
        // Register needs a temporary token as secret_key, so one is fetched first. The new id is
        // read from user.id, and storename becomes "Store " plus the role, which gives a seller
        // (role 3) the name "Store 3" that the first test expects on the row.
        String token = call("refreshToken").path("TempToken").asText();
        return call("Register", "secret_key", token, "userrole", role, "email", UUID.randomUUID() + "@t.ae", "password", "secret1",
                "firstname", "Fatima", "storename", "Store " + role, "phoneno", "501234567").path("user").path("id").asLong();
    }

    /** An approved seller offering pickup and delivery in Dubai (emirate 2). */
    static long seller() {
        long id = register(3);
        call("UpdateSellerCategory", "userId", id, "category_id", 1);
        // The emirate_array fee is for emirate 2, the same emirate that signIn selects and that
        // order() places with, and min_order_amount "0" lets a single cheap dish be ordered.
        call("UpdateSellerOrderMethod", "userId", id, "delivery_method", 3, "emirate_id", 2, "address", "Shop Street 1",
                "address_info", "", "emirate_array", "[{\"emirate_id\":2,\"delivery_fee\":\"5\"}]", "min_order_amount", "0",
                "avg_delivery_time", "30 min");
        call("UpdateSellerProofMethod", "userId", id, "verification_doc", "TL-1");
        return id;
    }

    /** Adds a product and returns its id. */
    static long dish(long seller, String name, String price) {
        call("addDishV2", "chefId", seller, "dish_name", name, "dish_price", price, "dish_qty", 999);
        // Takes the id of the first listed active dish (status 1), so callers use the returned id
        // at once, before adding another dish for the same seller.
        return call("getChefDishListV2", "chefId", seller, "status", 1).path("Dish").path(0).path("id").asLong();
    }

    /** Places a pickup order of the dishes (one each) and returns its id. */
    static long order(long customer, long seller, long... dishes) {
        StringBuilder a = new StringBuilder();
        // Builds the dish_array JSON by hand: for dishes 7 and 9 the result is
        // [{"dishId":7,"dishQty":1},{"dishId":9,"dishQty":1}] once "]" is appended below.
        for (long d : dishes)
            a.append(a.length() == 0 ? "[" : ",").append("{\"dishId\":").append(d).append(",\"dishQty\":1}");
        call("placeCartOrder", "userId", customer, "chefId", seller, "dish_array", a + "]", "delivery_method", 1, "payment_type", 1,
                "emirate_id", 2);
        // The id comes from the first pending order at offset 0, which is the newest one; the
        // first test relies on this when it expects o2 before o1.
        return call("getPendingUserCartOrders", "userId", customer, "offset", 0).path("Orders").path(0).path("id").asLong();
    }

    /**
     * Posts each status in the given order as the seller, one request per step, so the server sees
     * every transition in turn and not just the final status.
     */
    static void move(long seller, long order, int... statuses) {
        for (int s : statuses)
            call("updateCartOrderStatus", "userId", seller, "orderId", order, "orderStatus", s);
    }

    static long delivered(long customer, long seller, long... dishes) {
        long id = order(customer, seller, dishes);
        // 2, 3, 4, 7 is the same sequence the seller test drives with the accept, start packing,
        // finish packing and deliver buttons, and it ends with the order in the past tab.
        move(seller, id, 2, 3, 4, 7);
        return id;
    }

    static JsonNode serverOrder(long user, long order) {
        // path() never throws, so if no order comes back the result is a missing node and asInt()
        // reads 0, which makes a status wait keep polling instead of failing.
        return call("getOrderDetailById", "userId", user, "orderId", order).path("Orders").path(0);
    }

    // ------------------------------------------------------------ driving the app

    static void signIn(long userId, int role) {
        // The session is written before the activity is built because DashboardActivity reads the
        // user id, role and emirate during setup; emirate 2 matches the emirate the orders are
        // placed with.
        SessionVariables s = SessionVariables.getInstance(RuntimeEnvironment.getApplication());
        s.putLongData(SessionVariables.KEY_USER_ID, userId);
        s.putIntegerData(SessionVariables.KEY_USER_ROLE_ID, role);
        s.putStringData(SessionVariables.KEY_EMAIL, "x@t.ae");
        s.putLongData(SessionVariables.KEY_SELECTED_EMIRATE_ID, 2);
    }

    static void await(BooleanSupplier condition) {
        // Runs one second of main-looper work first, so that posted and delayed UI tasks happen,
        // then waits through TestServer.await until the condition holds.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TestServer.await(condition);
    }

    /** Runs the action with the service's requests lost on the way, until the app has handled the loss. */
    static void lost(String service, Runnable action) {
        Server server = TestServer.get();
        // The dropped count is taken before the action, so the wait below ends only once a request
        // to this service has actually been lost during the action.
        int before = server.dropped.get();
        server.unreachable = service;
        try {
            action.run();
            TestServer.await(() -> server.dropped.get() > before);
            // settle lets the app's handling of the lost request finish before the assertions run.
            TestServer.settle();
        } finally {
            // Cleared in finally, so later calls reach the service even if the action or the wait
            // throws.
            server.unreachable = null;
        }
    }

    /** The Dashboard showing My Orders (a seller's opens it by default, a customer taps it in the drawer). */
    static ActivityController<DashboardActivity> dashboard(long userId, int role) {
        signIn(userId, role);
        // setup() takes the activity through create, start and resume, so the session written by
        // signIn is already in use.
        ActivityController<DashboardActivity> c = Robolectric.buildActivity(DashboardActivity.class).setup();
        if (role == 2)
            c.get().findViewById(R.id.drawerMyOrder).performClick();
        // Waits until the My Orders fragment and its pager exist and the first tab's list has an
        // adapter; until then orders() returns null.
        await(() -> orders(c.get()) != null && tab(c.get(), 0).recyclerView.getAdapter() != null);
        return c;
    }

    static MyOrderFragment orders(Activity a) {
        Object f = ((DashboardActivity) a).getSupportFragmentManager().findFragmentById(R.id.frameView);
        // Returns null instead of throwing while the fragment is missing or its pager adapter has
        // not been built, so that it can be polled inside await.
        return f instanceof MyOrderFragment && ((MyOrderFragment) f).tabPagerAdapter != null ? (MyOrderFragment) f : null;
    }

    static MyOrderListFragment tab(Activity a, int index) {
        return (MyOrderListFragment) orders(a).tabPagerAdapter.getItem(index);
    }

    static MyOrderListFragment selectTab(Activity a, int index) {
        ((TabLayout) orders(a).getView().findViewById(R.id.tabsLayout)).getTabAt(index).select();
        // Settles after the tab change so that the tab's first load has finished before its list
        // is read.
        TestServer.settle();
        return tab(a, index);
    }

    static List<Long> ids(MyOrderListFragment f) {
        List<Long> ids = new ArrayList<>();
        for (com.obtevan.reval.model.MyOrder o : f.orders)
            ids.add((long) o.getId());
        return ids;
    }

    static View row(MyOrderListFragment f, int position) {
        RecyclerView rv = f.recyclerView;
        // An unlaid-out RecyclerView has no view holders and findViewHolderForAdapterPosition
        // returns null, so the list is measured and laid out at 1080 by 20000 pixels, tall enough
        // to bind every row these tests read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static void click(MyOrderListFragment f, int position, int id) {
        row(f, position).findViewById(id).performClick();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static AlertDialog alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when the latest dialog is a plain Dialog, such as the custom reject dialog.
        return d instanceof AlertDialog ? (AlertDialog) d : null;
    }

    static void ok() {
        alert().getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that the work the button click posts runs before the caller
        // continues.
        ShadowLooper.idleMainLooper();
    }

    static String alertText() {
        return ((TextView) alert().findViewById(android.R.id.message)).getText().toString();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    // ------------------------------------------------------------ jobs

    @Test
    public void customerSeesPendingAndPastTabsAndPullToRefreshReloadsThePage() {
        // One seller, one customer and one dish: o1 and o2 stay pending and o3 goes all the way to
        // delivered.
        long seller = seller(), customer = register(2), d = dish(seller, "Kunafa", "20");
        long o1 = order(customer, seller, d), o2 = order(customer, seller, d), o3 = delivered(customer, seller, d);
        DashboardActivity a = dashboard(customer, 2).get();
        MyOrderListFragment pending = tab(a, 0);
        // Pending lists newest first and leaves out the delivered o3.
        assertEquals(List.of(o2, o1), ids(pending));
        assertEquals("Store 3", text(row(pending, 0), R.id.txtItemName));
        // The seller registered with phone "501234567", which the row shows as +971(50)1234567.
        assertEquals("+971(50)1234567", text(row(pending, 0), R.id.btnContactNo));

        // A refresh whose request is lost must still stop the refresh spinner.
        lost("getPendingUserCartOrders", pending::onRefresh);
        assertFalse(pending.swipeRefresh.isRefreshing());

        // A second seller with the two-character phone "50" gets an order, so after the refresh
        // the top row is drawn for a number that is too short to show.
        long other = seller();
        call("EditProfile", "userId", other, "firstname", "Aisha", "phoneno", "50");
        long o4 = order(customer, other, dish(other, "Tea", "5"));
        pending.onRefresh();
        await(() -> !pending.swipeRefresh.isRefreshing());
        assertEquals(List.of(o4, o2, o1), ids(pending));
        assertEquals("", text(row(pending, 0), R.id.btnContactNo));   // too short to show; the row had a number before

        // The past tab holds only the delivered order.
        assertEquals(List.of(o3), ids(selectTab(a, 1)));
    }

    @Test
    public void pastOrdersPageByLastIdAndComingBackShowsTheFirstPageAgain() {
        long seller = seller(), customer = register(2), d = dish(seller, "Dates", "5");
        List<Long> all = new ArrayList<>();
        // Inserting at index 0 keeps the list newest first, matching the app's order, with 11
        // delivered orders in total.
        for (int i = 0; i < 11; i++)
            all.add(0, delivered(customer, seller, d));
        ActivityController<DashboardActivity> c = dashboard(customer, 2);
        MyOrderListFragment past = selectTab(c.get(), 1);
        // The first page holds 10 orders, so the oldest is missing until the list asks for more.
        assertEquals(all.subList(0, 10), ids(past));

        // Scrolling to the end asks for the next page, and that request is lost, so the list stays
        // at 10.
        lost("getPastUserCartOrders", () -> past.recyclerView.scrollBy(0, 100000));
        assertEquals(10, past.orders.size());
        past.recyclerView.scrollBy(0, -100000);
        past.recyclerView.scrollBy(0, 100000);   // scrolling to the end again asks again
        // The retried page brings the eleventh and oldest order.
        await(() -> past.orders.size() == 11);
        assertEquals(all, ids(past));

        // Pausing and resuming reloads from the first page, which drops the eleventh order again
        // until the next scroll.
        c.pause().resume();
        await(() -> past.orders.size() == 10);
        assertEquals(all.subList(0, 10), ids(past));
    }

    @Test
    public void sellerMovesAnOrderFromAcceptToDeliveredAndItLandsInPast() {
        long seller = seller(), customer = register(2), d = dish(seller, "Cake", "30");
        long old = delivered(customer, seller, d), id = order(customer, seller, d);
        DashboardActivity a = dashboard(seller, 3).get();
        MyOrderListFragment pending = tab(a, 0);
        assertEquals(List.of(id), ids(pending));
        // The button label expected before each click, one for each step the seller takes.
        String[] labels = {str(R.string.accept), str(R.string.start_packing), str(R.string.finish_packing), str(R.string.deliver)};
        for (int i = 0; i < 4; i++) {
            assertEquals(labels[i], text(row(pending, 0), R.id.btnAccept));
            click(pending, 0, R.id.btnAccept);
            // For clicks 0 to 2 the status becomes i + 2, that is 2, 3 and 4; the fourth click
            // (deliver) gives 7.
            int status = i == 3 ? 7 : i + 2;
            // Also waits for the progress bar to hide, so the next click does not land while the
            // previous request is running.
            await(() -> serverOrder(seller, id).path("status").asInt() == status && pending.progressBar.getVisibility() == View.GONE);
        }
        // A delivered order leaves pending and shows in past above the older delivered one.
        assertTrue(pending.orders.isEmpty());
        assertEquals(List.of(id, old), ids(selectTab(a, 1)));
    }

    @Test
    public void sellerRejectsOnlyWithAReasonOfOneToThirtyCharacters() {
        long seller = seller(), customer = register(2), d = dish(seller, "Roses", "50");
        // keep is placed first, so the newer id is at row 0, which is the row rejected below.
        long keep = order(customer, seller, d), id = order(customer, seller, d);
        MyOrderListFragment pending = tab(dashboard(seller, 3).get(), 0);
        click(pending, 0, R.id.btnReject);
        // The reject dialog is a custom Dialog, not an AlertDialog, so it is read from
        // ShadowDialog directly; alertText() reads the separate alert it raises.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText reason = dialog.findViewById(R.id.edtMessage);
        // Submitting with an empty reason shows the enter_reason alert.
        dialog.findViewById(R.id.btnRejectOrderDialog).performClick();
        assertEquals(str(R.string.enter_reason), alertText());
        // 31 characters, one over the 30 allowed, gives the max_reason_character alert formatted
        // with 30.
        reason.setText("1234567890123456789012345678901");
        dialog.findViewById(R.id.btnRejectOrderDialog).performClick();
        assertEquals(String.format(str(R.string.max_reason_character), 30), alertText());
        // Neither refusal reached the server: the order is still at status 1.
        assertEquals(1, serverOrder(seller, id).path("status").asInt());
        // Surrounding spaces are trimmed, so "Out of stock" is what the server stores and the
        // reject_message check expects.
        reason.setText(" Out of stock ");
        dialog.findViewById(R.id.btnRejectOrderDialog).performClick();
        await(() -> pending.orders.size() == 1);
        assertEquals(List.of(keep), ids(pending));
        JsonNode o = serverOrder(seller, id);
        // A rejected order has status 6 and drops out of the seller's pending list.
        assertEquals(6, o.path("status").asInt());
        assertEquals("Out of stock", o.path("reject_message").asText());

        long other = register(2);
        // A new customer with the two-character phone "50" orders, so the seller's top row changes
        // to a number too short to show.
        call("EditProfile", "userId", other, "firstname", "Aisha", "phoneno", "50");
        long next = order(other, seller, d);
        pending.onRefresh();
        await(() -> !pending.swipeRefresh.isRefreshing());
        assertEquals(List.of(next, keep), ids(pending));
        assertEquals("", text(row(pending, 0), R.id.btnContactNo));   // too short to show; the row had a number before
    }

    @Test
    public void customerCancelsAPendingOrderButNotOneTheSellerHasAccepted() {
        long seller = seller(), customer = register(2), d = dish(seller, "Oud", "90");
        // accepted is placed first, so the newer id is row 0 and accepted is row 1.
        long accepted = order(customer, seller, d), id = order(customer, seller, d);
        MyOrderListFragment pending = tab(dashboard(customer, 2).get(), 0);
        // The seller accepts after the list has loaded, so the app still shows accepted as status
        // 1.
        move(seller, accepted, 2);

        click(pending, 0, R.id.btnCancelOrder);
        ok();
        // A customer cancel gives status 5, both in the row's model and on the server.
        await(() -> pending.orders.get(0).getStatus() == 5);
        assertEquals(5, serverOrder(customer, id).path("status").asInt());
        assertEquals(str(R.string.str_customer_cancel_status), text(row(pending, 0), R.id.txtCancelOrder));

        // Cancelling the order the seller has already accepted is refused by the server, which
        // keeps status 2.
        click(pending, 1, R.id.btnCancelOrder);
        ok();
        await(() -> pending.progressBar.getVisibility() == View.GONE);
        assertEquals(2, serverOrder(customer, accepted).path("status").asInt());
        // The row is not reloaded after the refusal, so it still shows the status 1 it had when
        // the list loaded.
        assertEquals(1, pending.orders.get(1).getStatus());
    }
}
