/*
 * Robolectric tests of the seller's product screens: the My Products tabs with paging and refresh,
 * adding a product with camera and gallery media, refusals for bad forms and media limits, editing
 * from the detail overflow menu, the detail's quantity, sales and delete actions, and the seller
 * status page. Helpers seed users and dishes directly through TestServer.get().call with maps, or
 * through the app's MultipartUtility when files are involved. Screens are then built with
 * Robolectric, and results are checked both in the UI and by reading the server's services. Media
 * are temporary files in the app cache dir, with video durations registered on
 * ShadowMediaMetadataRetriever. Dialogs, toasts and started intents are read through Robolectric
 * shadows, and waits go through TestServer.await.
 */
package com.obtevan.reval.product;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.obtevan.reval.DashboardActivity;
import com.obtevan.reval.R;
import com.obtevan.reval.TestServer;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.MultipartUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The seller's product jobs, driven through the app's screens against the in-process stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SellerProductsTest {

    // ------------------------------------------------------------ 1. my products

    @Test
    public void myProductsShowsActiveAndInactiveTabsPagesRefreshesAndOpensARow() throws IOException {
        long chef = signIn(3);
        // Twelve active cakes, more than one page, so the active tab has to page to reach them
        // all.
        for (int i = 1; i <= 12; i++)
            addDish(chef, "Cake " + i, 5);
        long hidden = addDish(chef, "Old cake", 5);
        // Editing with is_Active 0 moves "Old cake" to the inactive tab; the empty deleted_id
        // removes no media.
        TestServer.get().call("EditDishDetailV2", form(hidden, 0, "Old cake", ""));

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.drawerMyProduct).performClick();
        // One second of main-looper time lets the fragment transaction commit and the tabs start
        // their first loads.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Fragment products = dashboard.getSupportFragmentManager().findFragmentById(R.id.frameView);
        List<Fragment> tabs = products.getChildFragmentManager().getFragments();
        RecyclerView active = tabs.get(0).getView().findViewById(R.id.recyclerListOrders);
        RecyclerView inactive = tabs.get(1).getView().findViewById(R.id.recyclerListOrders);
        // The scroll runs inside the wait so the active list keeps asking for the next page until
        // all 12 are there, while inactive holds 1.
        TestServer.await(() -> {
            active.scrollBy(0, 10000);
            return active.getAdapter().getItemCount() == 12 && inactive.getAdapter().getItemCount() == 1;
        });
        assertEquals("Old cake", text(inactive, 0, R.id.txtItemName));

        long newest = addDish(chef, "Fresh cake", 5);
        ((MyProductListFragment) tabs.get(0)).onRefresh();
        // replaced, not appended to: the first page, then as many pages as the screen's rows ask for
        TestServer.await(() -> {
            // Scrolling back to row 0 binds its holder; until the new first page arrives, text()
            // returns the old first title or null, so the check keeps polling.
            active.scrollToPosition(0);
            return active.getAdapter().getItemCount() <= 13 && "Fresh cake".equals(text(active, 0, R.id.txtItemName));
        });

        // a refresh while the next page is on its way: that page is dropped, the first page shows in order
        active.scrollBy(0, 10000);
        ((MyProductListFragment) tabs.get(0)).onRefresh();
        // Waits for the refresh spinner to stop as well, so a late next page cannot still arrive
        // after the check.
        TestServer.await(() -> {
            active.scrollToPosition(0);
            return !((SwipeRefreshLayout) tabs.get(0).getView().findViewById(R.id.swipeRefreshLayout)).isRefreshing()
                    && "Fresh cake".equals(text(active, 0, R.id.txtItemName));
        });

        // Tapping a row starts ProductDetailActivity with the row's id in dish_id, here the newest
        // dish.
        active.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(newest, detail.getLongExtra("dish_id", 0));

        products.getView().findViewById(R.id.imgAdd).performClick();
        Intent add = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(AddProductActivity.class.getName(), add.getComponent().getClassName());
        // The default is true, so the assertion passes only if the add intent explicitly carries
        // edit=false.
        assertFalse(add.getBooleanExtra("edit", true));

        // an account the server no longer has: confirming the add's logout alert logs out
        AddProductActivity screen = openAdd(add);
        pickFromGallery(screen, image());
        fill(screen, "Cake", "5", "1", "Fresh");
        // The session user becomes an id the server does not know, so saving the otherwise valid
        // form meets the logout path.
        SessionVariables.getInstance(app()).putLongData(SessionVariables.KEY_USER_ID, 987654321);
        screen.findViewById(R.id.btnSave).performClick();
        TestServer.await(() -> screen.getString(R.string.auto_logout_message).equals(dialogMessage()));
        // Confirming the logout alert finishes the add screen.
        dialogButton();
        assertTrue(screen.isFinishing());
        // Robolectric does not deliver the finished screen's result on its own, so it is handed to
        // the dashboard, which then finishes and clears the stored user id to -1.
        shadowOf(dashboard).receiveResult(add, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        TestServer.await(dashboard::isFinishing);
        assertEquals(-1, SessionVariables.getInstance(app()).getSesstionUserId());
    }

    // ------------------------------------------------------------ 2. add product

    @Test
    public void addedProductWithCameraImageAndGalleryVideoIsStoredServedAndListedForCustomers() throws IOException {
        long chef = signIn(3);
        AddProductActivity screen = openAdd(new Intent(app(), AddProductActivity.class));
        Intent camera = pickFromCamera(screen);
        // The camera intent's EXTRA_OUTPUT is a FileProvider uri with the app's authority.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.obtevan.reval.fileprovider", output.getAuthority());
        byte[] photo = "photo-bytes".getBytes(StandardCharsets.UTF_8);
        // The bytes are written to that uri as a camera app would, so RESULT_OK is sent with null
        // data: the image is already at the output uri.
        try (OutputStream out = app().getContentResolver().openOutputStream(output)) {
            out.write(photo);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        // A 5-second gallery video joins the camera image, making two media.
        pickFromGallery(screen, video(5000));
        assertEquals(2, screen.mediaList.size());

        fill(screen, "Date cake", "25", "7", "Soft and sweet");
        // The price field ends with the currency symbol after the typed amount.
        assertTrue(((EditText) screen.findViewById(R.id.edtPrice)).getText().toString().endsWith(screen.getString(R.string.currency_symbol)));
        screen.findViewById(R.id.btnSave).performClick();
        TestServer.await(screen::isFinishing);
        assertEquals("Your product has been added.", ShadowToast.getTextOfLatestToast());

        // The first active dish is the one just saved; its price comes back as the string "25".
        JsonNode dish = TestServer.get().call("getChefDishListV2", Map.of("chefId", chef, "status", 1)).get("Dish").get(0);
        assertEquals("Date cake", dish.get("title").asText());
        assertEquals("25", dish.get("price").asText());
        assertEquals(7, dish.get("quantity").asInt());
        // Both the full image URL and the thumbnail URL serve exactly the bytes written through
        // the camera uri.
        assertArrayEquals(photo, get(WebConstants.URL_IMAGE_PRODUCT + dish.get("main_image").asText()));
        assertArrayEquals(photo, get(WebConstants.URL_IMAGE_PRODUCT_THUMB + dish.get("main_image").asText()));
        JsonNode media = TestServer.get().call("getDishDetail", Map.of("dishId", dish.get("id").asLong())).get("Dish_Media");
        assertEquals(2, media.size());
        // The second media entry is the gallery video, added after the image.
        assertEquals(1, media.get(1).get("media_type").asInt());
        // The product shows in the customer store list for emirate 2 and delivery method 1,
        // matching the seller's registered order method.
        assertEquals("Date cake", TestServer.get().call("getProductListFromStore", Map.of("chef_id", chef, "emirate_id", 2, "delivery_method", 1))
                .get("Dish").get(0).get("title").asText());
    }

    @Test
    public void addProductRefusesInvalidFormsAndMediaBeyondTheLimits() throws IOException {
        signIn(3);
        AddProductActivity screen = openAdd(new Intent(app(), AddProductActivity.class));
        // Each row holds a media flag, name, price, quantity and the string resource name of the
        // alert expected on save.
        String[][] refusals = {{"", "", "", "", "product_media_upload"}, {"img", "", "5", "1", "enter_product_name"},
                {"img", "Cake", "", "1", "enter_product_price"}, {"img", "Cake", "0", "1", "product_price_greaterthan_0"},
                {"img", "Cake", ".", "1", "enter_product_price"}, {"img", "Cake", "5", "", "enter_product_qty"},
                {"img", "Cake", "5", "0", "product_qty_greaterthan_0"}, {"img", "Cake", "5", "1000", "product_qty_max_limit"},
                {"img", "Cake", "5", "9999999999", "product_qty_max_limit"}, {"img", "Cake", "5", "1", "enter_product_desc"}};
        for (String[] r : refusals) {
            // The first row has no media, so it checks the media requirement; one image is picked
            // once a row needs media and it stays for the rest of the loop.
            if (!r[0].isEmpty() && screen.mediaList.isEmpty())
                pickFromGallery(screen, image());
            // The description is always empty, so the last row, valid in every other field, hits
            // enter_product_desc.
            fill(screen, r[1], r[2], r[3], "");
            screen.findViewById(R.id.btnSave).performClick();
            // The resource name is resolved with getIdentifier and also used as the assertion
            // message. Both 1000 and 9999999999 are refused with product_qty_max_limit, the latter
            // being beyond the int range.
            assertEquals(r[4], screen.getString(screen.getResources().getIdentifier(r[4], "string", app().getPackageName())), dialogMessage());
        }

        // With the image from the loop, four more make five; the next pick is refused with the
        // product_images toast.
        for (int i = 0; i < 4; i++)
            pickFromGallery(screen, image());
        pickFromGallery(screen, image());
        assertEquals(screen.getString(R.string.product_images), ShadowToast.getTextOfLatestToast());
        // A 19-second video is refused for its length.
        pickFromGallery(screen, video(19000));
        assertEquals(screen.getString(R.string.product_video_limit), ShadowToast.getTextOfLatestToast());
        // The first 4-second video is accepted and the second is refused with product_video,
        // leaving five images plus one video, six media.
        pickFromGallery(screen, video(4000));
        pickFromGallery(screen, video(4000));
        assertEquals(screen.getString(R.string.product_video), ShadowToast.getTextOfLatestToast());
        assertEquals(6, screen.mediaList.size());

        // With six media, tapping add media shows the product_media toast formatted with 6, and
        // the latest dialog stays the same one, so no picker opened.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.txtAddProductMedia).performClick();
        assertEquals(String.format(screen.getString(R.string.product_media), 6), ShadowToast.getTextOfLatestToast());
        assertEquals("no picker over the full list", before, ShadowDialog.getLatestDialog());
    }

    // ------------------------------------------------------------ 3. edit product

    @Test
    public void editFromTheOverflowMenuFillsTheFormChangesMediaAndDeactivates() throws IOException {
        long chef = signIn(3);
        // Five images uploaded through multipart; form() gives quantity "3", which the edit form
        // shows.
        long dish = addDishWithMedia(chef, image(), image(), image(), image(), image());
        ProductDetailActivity detail = openDetail(dish);
        Intent edit = overflow(detail, R.string.edit_product).getNextStartedActivityForResult().intent;
        AddProductActivity screen = openAdd(edit);
        // The edit screen loads its media from the server, so the wait is for all five.
        TestServer.await(() -> screen.mediaList.size() == 5);
        assertEquals("Cake", ((EditText) screen.findViewById(R.id.edtProductName)).getText().toString());
        assertEquals("3", ((EditText) screen.findViewById(R.id.edtQuantity)).getText().toString());
        assertTrue(((android.widget.CompoundButton) screen.findViewById(R.id.switchActive)).isChecked());

        // A sixth image is refused in edit mode too, but a 3-second video is accepted, making six
        // media.
        pickFromGallery(screen, image());
        assertEquals(screen.getString(R.string.product_images), ShadowToast.getTextOfLatestToast());
        pickFromGallery(screen, video(3000));
        assertEquals(6, screen.mediaList.size());
        // Records the id of the first media before its close button removes it.
        long removed = screen.mediaList.get(0).getId();
        RecyclerView media = screen.findViewById(R.id.recyclerProductImage);
        // Scrolls to row 0 and idles so that its view holder exists to be tapped.
        media.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        media.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgClose).performClick();

        View active = screen.findViewById(R.id.switchActive);
        // Tapping the switch raises a confirmation alert; its positive button confirms the
        // deactivation.
        active.performClick();
        dialogButton();
        ((EditText) screen.findViewById(R.id.edtProductName)).setText("Better cake");
        screen.findViewById(R.id.btnSave).performClick();
        TestServer.await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        JsonNode reply = TestServer.get().call("getDishDetail", Map.of("dishId", dish));
        assertEquals("Better cake", reply.get("Dish").get("title").asText());
        assertEquals(0, reply.get("Dish").get("status").asInt());
        // Six media minus the removed one leaves five, and the removed id no longer appears in the
        // media JSON.
        assertEquals(5, reply.get("Dish_Media").size());
        assertFalse(reply.get("Dish_Media").toString().contains("\"id\":" + removed + ","));
        // status 0 lists the inactive dishes, where the edited, deactivated product now appears.
        assertEquals("Better cake", TestServer.get().call("getChefDishListV2", Map.of("chefId", chef, "status", 0)).get("Dish").get(0).get("title").asText());
    }

    // ------------------------------------------------------------ 4. product detail in seller mode

    @Test
    public void sellerDetailManagesQuantityShowsSalesAfterAnOrderAndDeletes() {
        long chef = signIn(3);
        long dish = addDish(chef, "Cake", 7);
        long customer = register(2);
        // The customer orders 2 of the 7 in stock, which leaves 5.
        JsonNode order = TestServer.get().call("placeCartOrder", Map.of("userId", customer, "chefId", chef, "emirate_id", 2,
                "delivery_method", 1, "payment_type", 1, "dish_array", "[{\"dishId\":" + dish + ",\"dishQty\":2}]"));
        // The whole reply is the assertion message, so a failed order shows the server's answer.
        assertEquals(order.toString(), "success", order.get("status").asText());

        ProductDetailActivity detail = openDetail(dish);
        assertEquals(String.format(detail.getString(R.string.str_format_available_string), "5"), text(detail, R.id.txtProductAvailability));
        detail.findViewById(R.id.btnManageOrder).performClick();
        Dialog qty = ShadowDialog.getLatestDialog();
        assertEquals("5", ((TextView) qty.findViewById(R.id.txtQty)).getText().toString());
        // One tap of add raises the quantity from 5 to 6 before it is submitted.
        qty.findViewById(R.id.btnQtyAdd).performClick();
        qty.findViewById(R.id.btnQtySubmit).performClick();
        TestServer.await(() -> "The quantity has been updated.".equals(dialogMessage()));
        dialogButton();
        // Confirming the success alert finishes the detail screen, so it is opened again below.
        assertTrue(detail.isFinishing());
        assertEquals(6, TestServer.get().call("getDishDetail", Map.of("dishId", dish)).get("Dish").get("quantity").asInt());

        detail = openDetail(dish);
        Intent status = overflow(detail, R.string.product_status).getNextStartedActivity();
        // The sales intent is launched by hand, because Robolectric only records started
        // activities.
        ProductStatusActivity sales = Robolectric.buildActivity(ProductStatusActivity.class, status).setup().get();
        RecyclerView rows = sales.findViewById(R.id.recyclerList);
        TestServer.await(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("2", text(rows, 0, R.id.txtSold));
        // The sales row shows 2 sold, and a total of 8 matches the 6 now in stock plus the 2 sold.
        assertEquals("8", text(rows, 0, R.id.txtTotal));

        // Delete is chosen from the reopened detail screen; afterwards the seller has no active
        // dishes.
        overflow(detail, R.string.delete_product);
        TestServer.await(() -> "Your product has been deleted.".equals(dialogMessage()));
        dialogButton();
        assertTrue(detail.isFinishing());
        assertEquals(0, TestServer.get().call("getChefDishListV2", Map.of("chefId", chef, "status", 1)).get("Dish").size());
    }

    // ------------------------------------------------------------ 5. seller status

    @Test
    public void sellerStatusIsStoredOnlyOnSuccessAndShownToCustomers() {
        long chef = signIn(3);
        long dish = addDish(chef, "Cake", 3);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.drawerSellerStatus).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View page = dashboard.getSupportFragmentManager().findFragmentById(R.id.frameView).getView();
        // signIn stored seller status 1, which the page shows as Open checked.
        assertTrue(((RadioButton) page.findViewById(R.id.btnStatusOpen)).isChecked());
        page.findViewById(R.id.btnStatusBusy).performClick();
        page.findViewById(R.id.btnSubmit).performClick();
        TestServer.await(() -> "Your store status has been changed.".equals(dialogMessage()));
        SessionVariables session = SessionVariables.getInstance(app());
        // After the server's success the session holds the Busy status, 2.
        assertEquals(2, session.getIntegerData(SessionVariables.KEY_SELLER_STATUS));

        // With a customer's id in the session the server refuses the change, and the stored status
        // stays 2.
        session.putLongData(SessionVariables.KEY_USER_ID, register(2));
        page.findViewById(R.id.btnStatusClosed).performClick();
        page.findViewById(R.id.btnSubmit).performClick();
        TestServer.await(() -> "This account is not a seller account.".equals(dialogMessage()));
        assertEquals(2, session.getIntegerData(SessionVariables.KEY_SELLER_STATUS));

        // The category store list reports market_status 2 for this seller.
        for (JsonNode store : TestServer.get().call("getSellerListFromCategory", Map.of("emirate_id", 2, "delivery_method", 1, "category_id", 1)).get("stores"))
            if (store.get("id").asLong() == chef)
                assertEquals(2, store.get("market_status").asInt());
        // Switching the session role to customer makes the detail screen show the seller's status
        // label instead of the seller controls.
        session.putIntegerData(SessionVariables.KEY_USER_ROLE_ID, 2);
        assertEquals(app().getString(R.string.status_busy), text(openDetail(dish), R.id.txtSellerStatus));
    }

    // ------------------------------------------------------------ helpers

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers a user of the role (a seller completes the three sign-up steps, so it is approved) and stores it as the login does. */
    static long signIn(int role) {
        long id = register(role);
        SessionVariables session = SessionVariables.getInstance(app());
        session.putLongData(SessionVariables.KEY_USER_ID, id);
        session.putIntegerData(SessionVariables.KEY_USER_ROLE_ID, role);
        // Stores seller status 1 and a verified flag, the values the screens read for a seller who
        // can work.
        session.putIntegerData(SessionVariables.KEY_SELLER_STATUS, 1);
        session.putIntegerData(SessionVariables.KEY_IS_VERIFY, 1);
        session.putStringData(SessionVariables.KEY_EMAIL, "user" + id + "@example.com");
        return id;
    }

    static long register(int role) {
        JsonNode token = TestServer.get().call("refreshToken", Map.of());
        long id = TestServer.get().call("Register", Map.of("userrole", role, "email", UUID.randomUUID() + "@example.com", "password", "secret1",
                "firstname", "Sam", "storename", "Shop", "secret_key", token.get("TempToken").asText())).get("user").get("id").asLong();
        // Only sellers run the category, order-method and proof steps; delivery method 1 with
        // emirate 2 matches the customer store lists queried in the tests.
        if (role == 3) {
            TestServer.get().call("UpdateSellerCategory", Map.of("userId", id, "category_id", 1));
            TestServer.get().call("UpdateSellerOrderMethod", Map.of("userId", id, "delivery_method", 1, "emirate_id", 2, "address", "Market street"));
            TestServer.get().call("UpdateSellerProofMethod", Map.of("userId", id, "verification_doc", "TL-1"));
        }
        return id;
    }

    static Map<String, Object> form(long dish, int active, String name, String deleted) {
        // Copied into a HashMap because Map.of is immutable and the callers add or replace keys.
        Map<String, Object> form = new HashMap<>(Map.of("dish_name", name, "dish_price", "10", "dish_qty", "3", "dish_desc", "Fresh"));
        // dish 0 means an add form; any other id adds the edit fields, with deleted holding the
        // media ids to remove.
        if (dish != 0)
            form.putAll(Map.of("dishId", dish, "is_Active", active, "deleted_id", deleted));
        return form;
    }

    static long addDish(long chef, String name, int qty) {
        Map<String, Object> form = form(0, 1, name, "");
        form.put("chefId", chef);
        // Replaces the form's quantity "3" with the requested int.
        form.put("dish_qty", qty);
        TestServer.get().call("addDishV2", form);
        // Takes the first active dish, the one just added.
        return TestServer.get().call("getChefDishListV2", Map.of("chefId", chef, "status", 1)).get("Dish").get(0).get("id").asLong();
    }

    /** Uploads a product with files as the add screen does, through the app's multipart writer. */
    static long addDishWithMedia(long chef, File... files) throws IOException {
        MultipartUtility multipart = new MultipartUtility(WebConstants.URL_ADD_PRODUCT, "UTF-8");
        form(0, 1, "Cake", "").forEach((k, v) -> multipart.addFormField(k, String.valueOf(v)));
        multipart.addFormField("chefId", String.valueOf(chef));
        for (File f : files)
            multipart.addFilePart("dish_media[]", f);
        // finish() returns the response lines, and the first must report success.
        assertTrue(multipart.finish().get(0).contains("success"));
        return TestServer.get().call("getChefDishListV2", Map.of("chefId", chef, "status", 1)).get("Dish").get(0).get("id").asLong();
    }

    static AddProductActivity openAdd(Intent intent) {
        // Permissions are granted before the activity is built, so the screen finds storage and
        // camera access already given.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        return Robolectric.buildActivity(AddProductActivity.class, intent).setup().get();
    }

    static ProductDetailActivity openDetail(long dish) {
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent(app(), ProductDetailActivity.class).putExtra("dish_id", dish)).setup().get();
        // Waits until the detail has loaded its product from the server.
        TestServer.await(() -> detail.product != null);
        return detail;
    }

    /** Opens the detail screen's overflow menu and taps the entry. */
    static org.robolectric.shadows.ShadowActivity overflow(ProductDetailActivity detail, int title) {
        detail.findViewById(R.id.imgOverflow).performClick();
        PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
        ViewGroup items = (ViewGroup) menu.getContentView();
        // Clicks the entry whose text matches the title; the returned shadow lets the caller read
        // the activity that click started.
        for (int i = 0; i < items.getChildCount(); i++)
            if (((TextView) items.getChildAt(i)).getText().toString().equals(detail.getString(title)))
                items.getChildAt(i).performClick();
        return shadowOf(detail);
    }

    /** Taps "add media" (the add cell in edit mode), then the gallery, and returns the file as the picker would. */
    static void pickFromGallery(AddProductActivity screen, File file) {
        openPicker(screen).findViewById(R.id.popup_is_gallery).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The gallery result carries a file Uri, as a document picker returns its choice in the
        // intent data.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Taps "add media", then the camera, with a camera app installed. */
    static Intent pickFromCamera(AddProductActivity screen) {
        // The camera feature and a matching resolve info for ACTION_IMAGE_CAPTURE make a camera
        // app appear installed.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "test.camera";
        camera.activityInfo.name = "test.camera.Capture";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        openPicker(screen).findViewById(R.id.popup_is_camera).performClick();
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    static Dialog openPicker(AddProductActivity screen) {
        // In edit mode the add cell comes after the last media, at position mediaList.size(), so
        // the list is scrolled there and idled before the holder is tapped.
        if (screen.editMode) {
            RecyclerView media = screen.findViewById(R.id.recyclerProductImage);
            media.scrollToPosition(screen.mediaList.size());
            ShadowLooper.idleMainLooper();
            media.findViewHolderForAdapterPosition(screen.mediaList.size()).itemView.performClick();
        } else
            screen.findViewById(R.id.txtAddProductMedia).performClick();
        return ShadowDialog.getLatestDialog();
    }

    static void fill(AddProductActivity screen, String name, String price, String qty, String desc) {
        ((EditText) screen.findViewById(R.id.edtProductName)).setText(name);
        ((EditText) screen.findViewById(R.id.edtPrice)).setText(price);
        ((EditText) screen.findViewById(R.id.edtQuantity)).setText(qty);
        ((EditText) screen.findViewById(R.id.edtDescription)).setText(desc);
    }

    static File image() throws IOException {
        return file(".jpg");
    }

    /** A video file the media retriever reports with the duration (ms). */
    static File video(long duration) throws IOException {
        File f = file(".mp4");
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        return f;
    }

    static File file(String extension) throws IOException {
        // createTempFile gives a unique name, and the content includes that name, so every file's
        // bytes differ.
        File f = File.createTempFile("media", extension, app().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(("content of " + f.getName()).getBytes(StandardCharsets.UTF_8));
        }
        return f;
    }

    static byte[] get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog, when it is hidden, or when it has no standard
        // message view, as with the custom dialogs.
        View message = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return message == null ? null : ((TextView) message).getText().toString();
    }

    static void dialogButton() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Returns null when the row is not bound, so waits can poll until it is.
        return holder == null ? null : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }
}
