/*
 * Tests the main dashboard for guests, customers and sellers. They cover the drawer's fragments
 * and login alert, the unread badges fed by a chat message sent over the server's socket, logout,
 * and the product feed's paging, refresh, search and offline handling. Data is seeded on the
 * server and in the session through Seed. Every wait goes through waitFor, which moves the main
 * looper's clock while it polls.
 */
package com.obtevan.reval.browse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obtevan.reval.DashboardActivity;
import com.obtevan.reval.R;
import com.obtevan.reval.TestServer;
import com.obtevan.reval.cart.CartDetailFragment;
import com.obtevan.reval.chat.ChatFragment;
import com.obtevan.reval.customer.DashboardCustomerActivity;
import com.obtevan.reval.findproduct.*;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.localdb.helper.CartTableRealmMethod;
import com.obtevan.reval.localdb.model.CartRealm;
import com.obtevan.reval.product.ProductDetailActivity;
import com.obtevan.reval.login.WelcomeActivity;
import com.obtevan.reval.product.MyProductFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import static com.obtevan.reval.TestServer.waitFor;
import static com.obtevan.reval.browse.Seed.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    Context app = RuntimeEnvironment.getApplication();
    SessionVariables session = SessionVariables.getInstance(app);

    /**
     * The dashboard puts its first fragment in frameView asynchronously. Tests start only once one
     * is there.
     */
    static DashboardActivity dashboard() {
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitFor(() -> frame(a) != null);
        return a;
    }

    static Fragment frame(DashboardActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.frameView);
    }

    static Fragment tap(DashboardActivity a, int id) {
        a.findViewById(id).performClick();
        // The old fragment is read after the click, because a plain fragment commit runs later on
        // the looper. Waiting for a different fragment, or for the activity finishing, also lets a
        // tap that leaves the screen return without running out the timeout.
        Fragment before = frame(a);
        waitFor(() -> frame(a) != before || a.isFinishing());
        return frame(a);
    }

    @Test
    public void drawerOpensEachRolesScreensAndGuestsGetTheLoginAlert() {
        customer(app, 1, 2);
        DashboardActivity a = dashboard();
        assertTrue(frame(a) instanceof CustomerHomeFragment);
        // "Test User" comes from the first and last names Seed.customer writes to the session.
        assertEquals("Test User", text(a, R.id.txtProfileName));
        assertEquals(View.GONE, a.findViewById(R.id.drawerMyProduct).getVisibility());
        assertTrue(tap(a, R.id.drawerChat) instanceof ChatFragment);
        assertTrue(tap(a, R.id.drawerCart) instanceof CartDetailFragment);

        // User id 0 makes the session a guest. The drawer's logout row then reads sign in, and My
        // Order raises the login alert instead of changing the fragment.
        session.putLongData(SessionVariables.KEY_USER_ID, 0);
        a = dashboard();
        assertEquals(a.getString(R.string.sign_in), text(a, R.id.drawerOptionLogout));
        a.findViewById(R.id.drawerMyOrder).performClick();
        waitFor(Seed::alertShowing);
        assertEquals(a.getString(R.string.login_required), message(alert()));
        assertTrue(frame(a) instanceof CustomerHomeFragment);

        // The seller is registered with category 1, delivery method 2 and emirate 1. Role 3 in the
        // session shows seller rows such as My Product and hides Find.
        session.putLongData(SessionVariables.KEY_USER_ID, seller("Drawer " + uniq(), 1, 2, 1));
        session.putIntegerData(SessionVariables.KEY_USER_ROLE_ID, 3);
        a = dashboard();
        assertEquals(View.GONE, a.findViewById(R.id.drawerFind).getVisibility());
        assertTrue(tap(a, R.id.drawerMyProduct) instanceof MyProductFragment);
    }

    @Test
    public void unreadCountFromTheServerShowsOnTheDrawerBadges() throws Exception {
        long me = customer(app, 1, 2), from = seller("Chatty " + uniq(), 1, 2, 1);
        // The socket connects as the seller, using the user_id query parameter. The message goes
        // to the customer with order 0.
        Socket socket = IO.socket(TestServer.get().socketUrl() + "?user_id=" + from);
        CountDownLatch sent = new CountDownLatch(1);
        socket.connect();
        socket.emit("SendNewMessage", new JSONObject().put("user_id", from).put("receiver_id", me).put("order_id", 0).put("message", "Hi"),
                (Ack) args -> sent.countDown());
        // The ack proves the server took the message before the dashboard opens and asks for
        // unread counts. Without it the count could be read as zero.
        assertTrue(sent.await(10, TimeUnit.SECONDS));
        socket.disconnect();

        DashboardActivity a = dashboard();
        // The count first lands in the session's badge key; the drawer views are then checked once
        // it has been applied.
        waitFor(() -> session.getIntegerData(SessionVariables.KEY_BADGE) == 1);
        waitFor(() -> a.findViewById(R.id.badgeMenu).getVisibility() == View.VISIBLE);
        assertEquals("1", text(a, R.id.badgeMyChat));
    }

    @Test
    public void logoutKeepsLanguageAndLocationDropsTheCartAndOpensWelcome() {
        long me = customer(app, 1, 2);
        session.putStringData(SessionVariables.KEY_USER_LANGUAGE, "en");
        session.putBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED, true);
        // The cart line belongs to this user: chef 5, dish 6, emirate 1, quantity 2. It lets the
        // test show that logout empties it.
        cart(app, me, 5, 6, 1, 2);
        DashboardActivity a = dashboard();
        a.findViewById(R.id.drawerOptionLogout).performClick();
        yes();
        waitFor(a::isFinishing);
        started(a, WelcomeActivity.class);
        // Logout clears the user id to -1 and the selected emirate to 0. The latitude "24.5" set
        // by Seed.customer and the language flag survive.
        assertEquals(-1, session.getSesstionUserId());
        assertEquals(0, session.getLongData(SessionVariables.KEY_SELECTED_EMIRATE_ID));
        assertEquals("24.5", session.getStringData(SessionVariables.KEY_LATITUDE));
        assertTrue(session.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED));
        assertEquals(0, new CartTableRealmMethod(app).getCartQuantity(me));
    }

    @Test
    public void productFeedListsRefreshesAndSearchesMoreThanTwoCharacters() throws Exception {
        long me = customer(app, 1, 2);
        session.putStringData(SessionVariables.KEY_SELECTED_EMIRATE_NAME, "Abu Dhabi");
        String word = uniq();
        // The seller's coordinates use the same "24.5" that Seed.customer stores for the customer.
        long chef = seller("Feed " + word, 1, 2, 1, "24.5");
        for (int i = 0; i < 10; i++)
            dish(chef, "Tart " + i, 5); // more than a page
        long cake = dish(chef, "Cake " + word, 5);
        DashboardActivity a = dashboard();
        FindProductFragment feed = FindProductFragment.newInstance();
        a.replaceFragment(feed);
        waitFor(() -> feed.getView() != null);
        RecyclerView list = feed.getView().findViewById(R.id.recyclerList);
        waitFor(() -> count(list) > 0);
        // The cake was added last, and the test expects it at the top of the feed.
        assertEquals("Cake " + word, text(row(list, 0), NAME));

        row(list, 0).performClick(); // add to cart from the detail opened by the dish id alone
        ProductDetailActivity p = Robolectric.buildActivity(ProductDetailActivity.class, started(a, ProductDetailActivity.class)).setup().get();
        waitFor(() -> p.findViewById(R.id.layoutProductDetails).getVisibility() == View.VISIBLE);
        p.findViewById(R.id.btnManageOrder).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnQtySubmit).performClick();
        CartRealm line = new CartTableRealmMethod(app).getCartItemById(me, cake);
        // The cart line copies the seller's terms set in Seed.seller: delivery method 2, fee 5,
        // minimum 10 and average time "30 min". The emirate id 1 and the name "Abu Dhabi" come
        // from the session.
        assertEquals(2, line.getDelivery_mode());
        assertEquals(5, line.getDelivery_fees(), 0);
        assertEquals(10, line.getMin_order_amount(), 0);
        assertEquals(1, line.getEmirate_id());
        assertEquals("Abu Dhabi", line.getEmirate_name());
        assertEquals("30 min", line.getAvg_delivery_time());

        // Each pass scrolls to the current last row, which asks for the next page, and settles.
        // The loop ends when a pass adds no rows, so count(list) then holds every dish the feed
        // can page to.
        for (int shown = 0; shown < count(list); TestServer.settle()) // to the last page
            row(list, (shown = count(list)) - 1);
        int all = count(list);
        dish(chef, "Pie " + word, 5);
        feed.onRefresh();
        waitFor(() -> text(row(list, 0), NAME).equals("Pie " + word));
        // The refreshed list asked for as many rows as were shown, so adding the pie pushes one
        // row past the end. Scrolling to the last row pages it back in, giving all + 1.
        row(list, all - 1); // the refresh answered as many as were shown: paging fetches the one it pushed out
        waitFor(() -> count(list) == all + 1);
        // The broadcast's location_status flag of true makes the feed reload from the first page.
        // The pie must still come first afterwards.
        app.sendBroadcast(new Intent("location_received").putExtra("location_status", true)); // reloads from the first page
        TestServer.settle();
        assertEquals("Pie " + word, text(row(list, 0), NAME));

        EditText search = feed.getView().findViewById(R.id.edtSearch);
        RecyclerView.Adapter<?> shown = list.getAdapter();
        search.setText("Pi");
        // "Pi" has two characters, below the three a search needs. After the real sleep,
        // waitFor(() -> true) skips its loop and just runs the looper's due tasks once. The
        // unchanged adapter object shows that no search answer replaced the list.
        Thread.sleep(900);
        waitFor(() -> true);
        assertSame(shown, list.getAdapter());
        search.setText("Pie " + word);
        // A search answer swaps in a new adapter. The full unique title matches exactly one dish.
        waitFor(() -> list.getAdapter() != shown);
        assertEquals(1, count(list));
        search.setText("");
        waitFor(() -> count(list) > 1);

        feed.showSearch();
        // Cancelling after the sleep but before settle lets the search start. The list must still
        // hold the full feed once every reply has been handled.
        search.setText("Pie " + word); // cancelled before its search is answered: the full list stays
        Thread.sleep(900);
        feed.getView().findViewById(R.id.btnCancel).performClick();
        TestServer.settle();
        assertTrue(count(list) > 1);

        // With no active network, refresh must stop its spinner straight away; this is asserted
        // without a wait. A search must show the no-internet toast instead of calling the server.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        feed.onRefresh(); // offline: the refresh stops its spinner, the search says so
        assertFalse(((SwipeRefreshLayout) feed.getView().findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        int toasts = ShadowToast.shownToastCount();
        search.setText("Tart");
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(a.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customerDashboardOpensWithItsLayout() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DashboardCustomerActivity.openActivity(host);
        Activity a = Robolectric.buildActivity(DashboardCustomerActivity.class, started(host, DashboardCustomerActivity.class)).setup().get();
        // The activity's content frame holds exactly the one view its layout inflates.
        assertEquals(1, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount());
    }
}
