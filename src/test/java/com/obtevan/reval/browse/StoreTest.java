/*
 * Robolectric tests drive the customer browsing screens: the dashboard home with its category row
 * and store list, the emirate and delivery-method filter, a store's product page, product detail
 * with adding to the local cart, and media zoom. The Seed helpers set up sellers, dishes and
 * customers. Each test then compares what the screens show with what direct server calls return.
 * Lists load asynchronously, so every step that replaces a list is followed by waitFor on a
 * condition, often that stores() now returns a different RecyclerView than before. The dashboard
 * and home fields are shared, and home() must run before category(), stores(), filter() or
 * openStore's later steps.
 */
package com.obtevan.reval.browse;

import android.app.*;
import android.content.*;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.obtevan.reval.DashboardActivity;
import com.obtevan.reval.R;
import com.obtevan.reval.TestServer;
import com.obtevan.reval.chat.OneToOneChatActivity;
import com.obtevan.reval.filter.FilterFragment;
import com.obtevan.reval.findproduct.CustomerHomeFragment;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.localdb.helper.CartTableRealmMethod;
import com.obtevan.reval.mediazoom.MediaZoomActivity;
import com.obtevan.reval.product.ProductDetailActivity;
import com.obtevan.reval.seller.SellerDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.obtevan.reval.TestServer.call;
import static com.obtevan.reval.TestServer.waitFor;
import static com.obtevan.reval.browse.Seed.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    Context app = RuntimeEnvironment.getApplication();
    /**
     * The session is read back in the filter test to check what saving the filter stored.
     */
    SessionVariables session = SessionVariables.getInstance(app);
    /**
     * Both are set by home() and stay null until it runs, so every helper that reads the home's
     * views needs it first.
     */
    DashboardActivity dashboard;
    CustomerHomeFragment home;

    /**
     * Builds a fresh dashboard and takes its current fragment as the customer home; the cast fails
     * if another fragment is shown. It then blocks until the embedded store list exists and has at
     * least one row, so callers can read stores() at once.
     */
    View home() {
        dashboard = DashboardTest.dashboard();
        home = (CustomerHomeFragment) DashboardTest.frame(dashboard);
        waitFor(() -> stores() != null && count(stores()) > 0);
        return home.getView();
    }

    /**
     * Returns null while the home's child fragment or its view is missing, as during a
     * replacement, so callers poll it through waitFor instead of failing on a null view.
     */
    RecyclerView stores() {
        Fragment f = home.getChildFragmentManager().findFragmentById(R.id.frameView);
        return f == null || f.getView() == null ? null : f.getView().findViewById(R.id.recyclerList);
    }

    /**
     * Asks the server directly for an emirate's categories under one delivery method, giving the
     * order the home's category row must follow; path yields a missing node, never null, when a
     * field is absent.
     */
    static JsonNode categories(long emirate, int method) {
        return call("getEmirateWiseCategoryList", "emirate_id", emirate, "delivery_method", method).path("category");
    }

    /**
     * Scans from the end and returns the position of the first node whose id matches, or -1 when
     * none does; a missing node has size 0, so it also gives -1. For ids 1, 2, 5 and id 2 the loop
     * stops at 1.
     */
    static int indexOf(JsonNode list, long id) {
        int i = list.size() - 1;
        while (i >= 0 && list.path(i).path("id").asLong() != id)
            i--;
        return i;
    }

    /** Taps the category's row on the home and waits for its store list. */
    void category(long emirate, int method, long id) {
        // The list shown before the tap is kept so the wait below can tell the replacement list
        // from the old one, which may still have rows.
        RecyclerView before = stores();
        int i = indexOf(categories(emirate, method), id);
        // Index 0 is never tapped, because the home already opens on the first category's stores,
        // as the first test checks. An id the server does not list gives -1 and also leaves the
        // home as it was.
        if (i > 0) {
            row(home.getView().findViewById(R.id.recyclerListCategory), i).performClick();
            waitFor(() -> stores() != before && stores() != null && count(stores()) > 0);
        }
    }

    /** Opens a customer's home in the emirate, picks the category and taps the store. */
    Intent openStore(long emirate, int method, long categoryId, String store) {
        // The store name must be among the loaded rows of the chosen category, or find() gives no
        // usable row to click.
        home();
        category(emirate, method, categoryId);
        row(stores(), find(stores(), NAME, store)).performClick();
        // The intent the dashboard started is returned so a test can build SellerDetailActivity
        // with exactly those extras.
        return started(dashboard, SellerDetailActivity.class);
    }

    ProductDetailActivity product(long dish, long emirate) {
        // A plain Activity acts as the launching screen so openActivityForResult has a caller. The
        // detail screen is then built from what that caller started, so it receives the extras the
        // launcher itself packs.
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        ProductDetailActivity.openActivityForResult(store, dish, emirate, "Dubai", 2, "5", "10", "30 min", 444);
        ProductDetailActivity p = Robolectric.buildActivity(ProductDetailActivity.class, next(store)).setup().get();
        // setup() returns before the detail data arrives; the details layout turning visible marks
        // the answer as shown.
        waitFor(() -> p.findViewById(R.id.layoutProductDetails).getVisibility() == View.VISIBLE);
        return p;
    }

    /**
     * Clicks the view and returns the latest dialog ShadowDialog knows of. If the click opens
     * none, an earlier dialog or null comes back, so callers rely on the click opening one.
     */
    static Dialog tap(Activity a, int id) {
        a.findViewById(id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void homeShowsCategoriesOfTheSessionEmirateAndEachCategorysStores() {
        // The uniq() suffix lets find() pick out this run's stores by name among rows from other
        // tests.
        String w = uniq();
        seller("Food " + w, 1, 2, 3);
        seller("Sweet " + w, 2, 2, 3);
        customer(app, 3, 2);
        View v = home();
        assertEquals("Sharjah", text(dashboard, R.id.txtEmirate));
        JsonNode cats = categories(3, 2);
        // The first listed category must have id 1, since the home opens on it and the Food store
        // shows without a tap. Sweet appears only after category(3, 2, 2) taps category 2.
        assertEquals(1, cats.path(0).path("id").asLong());
        assertEquals(cats.size(), count(v.findViewById(R.id.recyclerListCategory)));
        assertTrue(find(stores(), NAME, "Food " + w) >= 0);
        category(3, 2, 2);
        assertTrue(find(stores(), NAME, "Sweet " + w) >= 0);
        // Selecting tab 0 returns to the first category; the old list is captured so the wait sees
        // its replacement.
        RecyclerView before = stores();
        ((TabLayout) v.findViewById(R.id.layoutTabs)).getTabAt(0).select();
        waitFor(() -> stores() != before && stores() != null && count(stores()) > 0);
        assertTrue(find(stores(), NAME, "Food " + w) >= 0);
    }

    /** Opens the home's filter and returns its view. */
    View filter(View v) {
        // The emirate label opens the filter inside the home's child container, and the wait
        // covers the asynchronous fragment commit.
        v.findViewById(R.id.txtEmirate).performClick();
        waitFor(() -> home.getChildFragmentManager().findFragmentById(R.id.mainFrameLayout) instanceof FilterFragment);
        return home.getChildFragmentManager().findFragmentById(R.id.mainFrameLayout).getView();
    }

    @Test
    public void filterChangesEmirateAndMethodAndEmptiesACartOfAnotherEmirateOnlyOnYes() {
        String w = uniq();
        seller("Hand " + w, 4, 2, 4);
        seller("Food " + w, 1, 2, 3);
        long me = customer(app, 3, 2);
        cart(app, me, 9, 9, 3, 1);
        ShadowConnectivityManager net = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        net.setActiveNetworkInfo(null); // offline no emirates load, and the label still opens the filter
        // A separate dashboard is built while offline only to show the filter still opens; the
        // home field is overwritten by home() below.
        home = (CustomerHomeFragment) DashboardTest.frame(DashboardTest.dashboard());
        filter(home.getView());
        net.setActiveNetworkInfo(online);
        View v = home();
        View filter = filter(v);
        filter.findViewById(R.id.radioPickUp).performClick(); // the method alone: the ticked emirate stays
        filter.findViewById(R.id.tvSave).performClick();
        // Changing only the method keeps emirate 3, so no confirmation alert shows, and the
        // session records method 1 for pick-up.
        assertFalse(alertShowing());
        assertEquals(3, session.getLongData(SessionVariables.KEY_SELECTED_EMIRATE_ID));
        assertEquals(1, session.getLongData(SessionVariables.KEY_SELECTED_DELIVERY_METHID));
        TestServer.settle();

        filter = filter(v);
        row(filter.findViewById(R.id.recyclerSelectEmirate), 3).findViewById(R.id.tvEmirateName).performClick();
        filter.findViewById(R.id.radioDelivery).performClick();
        // The category adapter in use before saving is kept so the wait below can detect the
        // reload for the new emirate.
        RecyclerView.Adapter<?> shown = ((RecyclerView) v.findViewById(R.id.recyclerListCategory)).getAdapter();
        filter.findViewById(R.id.tvSave).performClick();
        // Moving a customer with a cart to another emirate asks first, naming the current one,
        // Sharjah. Only after yes() is the cart emptied and the session set to 4, Ajman, with
        // delivery 2.
        assertTrue(message(alert()).contains("Sharjah"));
        yes();
        assertEquals(0, new CartTableRealmMethod(app).getCartQuantity(me));
        assertEquals(4, session.getLongData(SessionVariables.KEY_SELECTED_EMIRATE_ID));
        assertEquals("Ajman", session.getStringData(SessionVariables.KEY_SELECTED_EMIRATE_NAME));
        assertEquals(2, session.getLongData(SessionVariables.KEY_SELECTED_DELIVERY_METHID));
        assertEquals("Ajman", text(dashboard, R.id.txtEmirate));
        RecyclerView cats = v.findViewById(R.id.recyclerListCategory);
        waitFor(() -> cats.getAdapter() != shown);
        // The reloaded category row must match the server's count for emirate 4 with delivery 2.
        assertEquals(categories(4, 2).size(), count(cats));
    }

    @Test
    public void storeListPagesToItsEndSearchesAndShowsTheEmptyMessage() throws Exception {
        String w = uniq();
        // Eleven sellers in one category, one more than the ten rows the first page shows, so a
        // second page is needed.
        for (int i = 0; i < 11; i++)
            seller("Scent " + w + " " + (char) ('a' + i), 5, 2, 7);
        customer(app, 7, 2);
        home();
        category(7, 2, 5);
        int total = 0;
        // Pages the server directly, with the offset set to the running total, until it returns an
        // empty page. With only these sellers in the category that is 10, then 1, then 0, giving
        // 11.
        for (JsonNode page; (page = call("getSellerListFromCategory", "emirate_id", 7, "delivery_method", 2, "category_id", 5, "offset", total)
                .path("stores")).size() > 0; )
            total += page.size();
        RecyclerView list = stores();
        // total changes in the loop and so cannot be captured by the lambdas below; all is an
        // effectively final copy.
        int all = total;
        assertEquals(10, count(list));
        EditText search = home.getView().findViewById(R.id.edtSearch);
        filter(home.getView()).findViewById(R.id.tvCancel).performClick(); // the search still reaches the list
        // The adapter is captured so the wait can see the search replace it.
        RecyclerView.Adapter<?> stored = list.getAdapter();
        search.setText("Scent " + w);
        waitFor(() -> list.getAdapter() != stored);
        list.scrollBy(0, 100000); // scrolling on while the next page loads asks for it once, and the list stays put
        list.scrollBy(0, -1);
        list.scrollBy(0, 1);
        waitFor(() -> count(list) == 11);
        TestServer.settle();
        assertEquals(11, count(list));
        // A first visible position above 0 shows the list kept its scroll place when the page was
        // appended instead of jumping to the top.
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        search.setText("Scent " + w + " e"); // a short search page, then cleared: paging goes on
        waitFor(() -> count(stores()) == 1);
        search.setText("");
        waitFor(() -> count(stores()) == 10);
        // Each pass reads the last shown row and waits for more rows, paging the cleared list to
        // its end one page at a time until it holds every store the server listed.
        while (count(list) < total) {
            int shown = count(list);
            row(list, shown - 1);
            waitFor(() -> count(list) > shown);
        }
        // Reaching the last row again must add nothing. The pause gives any extra load time to
        // land before the count is checked against all.
        row(list, total - 1);
        Thread.sleep(300);
        waitFor(() -> count(list) == all);

        // The empty message is a sibling of the list under the same parent.
        View empty = ((View) list.getParent()).findViewById(R.id.txtEmptyMsg);
        search.setText("none " + w);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        search.setText("");
        // Clearing the search restores the full list, hides the message and shows the list again.
        waitFor(() -> count(stores()) == all && empty.getVisibility() == View.GONE && list.getVisibility() == View.VISIBLE);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        search.setText("Scent"); // offline: the search says so
        waitFor(() -> app.getString(R.string.no_internet).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void storePageShowsHeaderPagesAndRefreshesProductsShowsTheCartBarAndOpensChat() throws Exception {
        String w = uniq();
        // Eleven dishes, so the store's first page of ten is followed by one more.
        long chef = seller("Shop " + w, 3, 2, 6);
        long first = dish(chef, "Rose 0", 5);
        for (int i = 1; i < 11; i++)
            dish(chef, "Rose " + i, 5);
        long me = customer(app, 6, 2);
        cart(app, me, chef, first, 6, 2);
        SellerDetailActivity s = Robolectric.buildActivity(SellerDetailActivity.class, openStore(6, 2, 3, "Shop " + w)).setup().get();
        RecyclerView list = s.findViewById(R.id.recyclerList);
        waitFor(() -> count(list) >= 10);
        assertEquals("Shop " + w, text(s, R.id.txtStoreName));
        assertTrue(text(s, R.id.txtDeliveryFeeValue).contains("5"));
        // Reading row 9, the last of the first ten, is what brings in the eleventh dish.
        row(list, 9);
        waitFor(() -> count(list) == 11);
        // A dish added after loading shows only through onRefresh, and it comes first, which the
        // wait checks by its name.
        dish(chef, "Tulip", 5);
        s.onRefresh();
        waitFor(() -> text(row(list, 0), NAME).equals("Tulip"));
        assertEquals(11, count(list));

        // The cart seeded for this seller makes the view-order bar show its count and amount.
        assertEquals(View.VISIBLE, s.findViewById(R.id.layoutViewOrder).getVisibility());
        assertEquals("2", text(s, R.id.txtCartCount));
        assertTrue(text(s, R.id.txtCartAmount).contains("29"));
        row(list, 0).performClick();
        // Tapping a product passes the store's delivery fee on as a string extra.
        assertEquals("5", started(s, ProductDetailActivity.class).getStringExtra("delivery_fee"));
        s.findViewById(R.id.txtStoreChat).performClick();
        started(s, OneToOneChatActivity.class);
    }

    @Test
    public void productDetailShowsProductSellerAndReviewsAndAddsToCartCappedByStock() throws Exception {
        long chef = seller("Bakery " + uniq(), 1, 3, 2, "25");
        long dish = dish(chef, "Bread", 5);
        reviewed(chef, dish, 2);
        reviewed(chef, dish, 2);
        long me = customer(app, 2, 2);
        ProductDetailActivity p = product(dish, 2);
        assertEquals("Bread", text(p, R.id.txtProductName));
        assertTrue(text(p, R.id.txtProductRate).contains("12"));
        assertTrue(text(p, R.id.txtProductAvailability).contains("3"));
        assertTrue(text(p, R.id.txtSellerName).startsWith("Bakery"));
        assertEquals(p.getString(R.string.distance_miles, "46.7"), text(p, R.id.txtProductDistance));   // from 24.5, 24.5 to 25, 25
        assertEquals(View.VISIBLE, p.findViewById(R.id.txtReviewUserName).getVisibility());
        assertEquals(1, count(tap(p, R.id.btnViewMoreReviews).findViewById(R.id.recyclerViewDialog)));
        Dialog qty = tap(p, R.id.btnManageOrder);
        // Three adds against the availability of 3 end in the quantity-limit alert, with the
        // quantity held at 3.
        for (int i = 0; i < 3; i++)
            qty.findViewById(R.id.btnQtyAdd).performClick();
        assertEquals(p.getString(R.string.str_quantity_selection_order, 3), message(alert()));
        assertEquals("3", text(qty.findViewById(R.id.txtQty)));
        // Submitting writes quantity 3 to the local cart and finishes the screen with RESULT_OK.
        qty.findViewById(R.id.btnQtySubmit).performClick();
        assertEquals(3, new CartTableRealmMethod(app).getCartItemById(me, dish).getQty());
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
    }

    @Test
    public void busyClosedGuestAndAnotherSellersCartAreHandledBeforeAdding() throws Exception {
        long chef = seller("Corner " + uniq(), 1, 2, 2);
        long dish = dish(chef, "Milk", 5);
        long me = customer(app, 2, 2);
        // User id 0 in the session makes the customer a guest, so submitting asks for login and
        // the screen stays open.
        session.putLongData(SessionVariables.KEY_USER_ID, 0);
        call("UpdateSellerStatus", "userId", chef, "market_status", 2);
        ProductDetailActivity p = product(dish, 2);
        // With the seller at status 2, managing the order first shows a dialog whose yes button
        // leads on to the quantity dialog.
        tap(p, R.id.btnManageOrder).findViewById(R.id.alert_btnYes).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnQtySubmit).performClick();
        assertEquals(p.getString(R.string.login_required), message(alert()));
        assertFalse(p.isFinishing());

        // With status 3 the flow stops at the not-available alert, before any quantity dialog.
        call("UpdateSellerStatus", "userId", chef, "market_status", 3);
        tap(p = product(dish, 2), R.id.btnManageOrder);
        assertEquals(p.getString(R.string.message_customer_seller_not_available), message(alert()));

        call("UpdateSellerStatus", "userId", chef, "market_status", 1);
        session.putLongData(SessionVariables.KEY_USER_ID, me);
        // The customer is restored and given a cart line from another seller; yes() accepts the
        // switch, leaving one line from chef.
        cart(app, me, 99, 98, 2, 1);
        p = product(dish, 2);
        tap(p, R.id.btnManageOrder).findViewById(R.id.btnQtySubmit).performClick();
        yes();
        CartTableRealmMethod cart = new CartTableRealmMethod(app);
        assertEquals(1, cart.getCartItems(me).size());
        assertEquals(chef, cart.getCurrentCartDetail(me).getChef_id());
        assertTrue(p.isFinishing());
    }

    @Test
    public void mediaZoomPagesTheProductsImageAndVideo() throws Exception {
        long chef = seller("Studio " + uniq(), 4, 2, 2);
        // One image file and one video file, so both pagers hold two pages and only the second
        // shows the play button.
        long dish = dish(chef, "Vase", 5, "a.png", "b.mp4");
        customer(app, 2, 2);
        ProductDetailActivity p = product(dish, 2);
        ViewPager pager = p.findViewById(R.id.viewPagerImage);
        assertEquals(2, pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        MediaZoomActivity z = Robolectric.buildActivity(MediaZoomActivity.class, started(p, MediaZoomActivity.class)).setup().get();
        ViewPager media = z.findViewById(R.id.mediaViewPager);
        assertEquals(2, media.getAdapter().getCount());
        assertEquals(View.VISIBLE, ((View) media.getAdapter().instantiateItem(media, 1)).findViewById(R.id.btnPlayVideo).getVisibility());
        // Leaving the zoom on page 1 makes close return that position in the result intent.
        media.setCurrentItem(1);
        z.findViewById(R.id.btnClose).performClick();
        assertTrue(z.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(z).getResultCode());
        assertEquals(1, shadowOf(z).getResultIntent().getIntExtra(MediaZoomActivity.PARAM_MEDIA_LAST_POSITION, 0));
    }

    /** A customer who picked the dish up, had it delivered and rated it. */
    static void reviewed(long chef, long dish, long emirate) {
        // A new buyer each call, so every call adds one more finished order and review for the
        // dish.
        long buyer = register(2, "", "");
        call("placeCartOrder", "userId", buyer, "chefId", chef, "dish_array", "[{\"dishId\":" + dish + ",\"dishQty\":1}]",
                "delivery_method", 1, "payment_type", 1, "emirate_id", emirate);
        // The order id is taken from the chef's first pending order, so this relies on the order
        // just placed being listed first.
        long order = call("getPendingSellerCartOrders", "chefId", chef).path("Orders").path(0).path("id").asLong();
        // The status updates run in this fixed sequence before the review is added.
        for (int status : new int[]{2, 3, 4, 7})
            call("updateCartOrderStatus", "orderId", order, "userId", chef, "orderStatus", status);
        call("addDishReview", "user_id", buyer, "dish_id", dish, "order_id", order, "dish_review_count", 4, "dish_review_text", "Good");
    }
}
