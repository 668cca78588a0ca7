/*
 * Seeds accounts, dishes and cart lines through the server's own services and the app's local cart
 * store. It also gives tests small screen helpers for rows, alerts, started activities and texts.
 * Every service call goes through TestServer.call, which fails the test on a non-success reply.
 * uniq keeps store names, emails and titles apart across tests that share one server.
 */
package com.obtevan.reval.browse;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.TestServer;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.localdb.helper.CartTableRealmMethod;
import com.obtevan.reval.model.CartModel;

import org.robolectric.shadows.ShadowDialog;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;

import static com.obtevan.reval.TestServer.call;
import static com.obtevan.reval.TestServer.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Data seeded through the stand-in server's own services, and small screen helpers. */
final class Seed {
    private static final AtomicInteger N = new AtomicInteger();

    static String uniq() {
        // The nanoTime part in base 36 plus a counter that never repeats within the run keeps the
        // names distinct even within one clock tick. For example, 36 ns and a first call give
        // "q101".
        return "q" + Long.toString(System.nanoTime(), 36) + N.incrementAndGet();
    }

    static long register(int role, String store, String lat) {
        // Each registration needs a fresh TempToken as its secret_key. The same lat value fills
        // both latitude and longitude, and customers pass empty strings.
        String token = call("refreshToken").path("TempToken").asText();
        return call("Register", "secret_key", token, "userrole", role, "email", uniq() + "@test.ae", "password", "secret1",
                "firstname", "Test", "lastname", "User", "storename", store, "latitude", lat, "longitude", lat).path("user").path("id").asLong();
    }

    /** An approved seller: method 1 picks up in the emirate, 2 delivers there (fee 5, minimum 10), 3 both. */
    static long seller(String store, long category, int method, long emirate) {
        // Registers with an empty lat, so this seller has no coordinates.
        return seller(store, category, method, emirate, "");
    }

    static long seller(String store, long category, int method, long emirate, String lat) {
        // Role 3 registers a seller. The three updates that follow set its category, its order
        // terms and a verification document.
        long id = register(3, store, lat);
        call("UpdateSellerCategory", "userId", id, "category_id", category);
        // The emirate array gives the single emirate a delivery fee of "5". Together with
        // min_order_amount "10" and "30 min", these are the values a cart line later copies.
        call("UpdateSellerOrderMethod", "userId", id, "delivery_method", method, "emirate_id", emirate, "address", "Street 1",
                "emirate_array", "[{\"emirate_id\":" + emirate + ",\"delivery_fee\":\"5\"}]", "min_order_amount", "10", "avg_delivery_time", "30 min");
        call("UpdateSellerProofMethod", "userId", id, "verification_doc", "TL-1");
        return id;
    }

    /** Adds a product (price 12) through the multipart addDishV2 service, with files named *.png / *.mp4; returns its id. */
    static long dish(long chef, String title, int qty, String... files) throws Exception {
        // The boundary gets uniq so it cannot appear inside a field value such as a title that
        // also came from uniq.
        String b = "b" + uniq();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        Object[] kv = {"chefId", chef, "dish_name", title, "dish_price", "12", "dish_qty", qty, "dish_desc", "Fresh " + title};
        for (int i = 0; i < kv.length; i += 2)
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        for (String f : files)
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"media[]\"; filename=\"" + f + "\"\r\n\r\n"
                    + (f.endsWith("png") ? "\u0089PNG\r\n\u001a\n" : "\0\0\0\u0018ftypmp42") + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        body.write(("--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        // setDoOutput makes the connection send a POST with the hand-built body. Reading the input
        // stream then waits for the server's reply.
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.get().hostUrl() + "TyfnBoxService.php?Service=addDishV2").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toByteArray());
        }
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("success"));
        // The first entry of the chef's dish list with status 1 is taken as the new dish, so this
        // relies on that list putting the latest dish first. A missing entry yields 0, since path
        // returns a missing node and asLong gives 0 for it.
        return call("getChefDishListV2", "chefId", chef, "status", 1).path("Dish").path(0).path("id").asLong();
    }

    /** Signs a customer in as the app's login stores it, with emirate, delivery method and a location. */
    static long customer(Context c, long emirate, int method) {
        // Role 2 registers a customer. The session keys written next mirror what the login stores,
        // so screens treat this user as signed in.
        long id = register(2, "", "");
        SessionVariables s = SessionVariables.getInstance(c);
        s.putLongData(SessionVariables.KEY_USER_ID, id);
        s.putIntegerData(SessionVariables.KEY_USER_ROLE_ID, 2);
        s.putStringData(SessionVariables.KEY_FIRST_NAME, "Test");
        s.putStringData(SessionVariables.KEY_LAST_NAME, "User");
        s.putLongData(SessionVariables.KEY_SELECTED_EMIRATE_ID, emirate);
        s.putLongData(SessionVariables.KEY_SELECTED_DELIVERY_METHID, method);
        s.putStringData(SessionVariables.KEY_LATITUDE, "24.5");
        s.putStringData(SessionVariables.KEY_LONGITUDE, "24.5");
        return id;
    }

    static void cart(Context c, long user, long chef, long dish, long emirate, int qty) {
        CartModel m = new CartModel();
        m.setUser_id(user);
        m.setChef_id(chef);
        m.setDish_id(dish);
        m.setEmirate_id(emirate);
        m.setQty(qty);
        // Price 12 matches the price dish gives every product, and delivery mode 2 with fees 5
        // matches a delivering seller.
        m.setPrice(12);
        m.setDelivery_mode(2);
        m.setDelivery_fees(5);
        new CartTableRealmMethod(c).addCartItem(m);
    }

    static int count(RecyclerView list) {
        // A list without an adapter counts as empty rather than throwing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The row at a position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // The view holder exists only after the scroll has been laid out on the looper, so the
        // wait covers rows far from the current position.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The position of the first row whose text view shows the text, or -1. */
    static int find(RecyclerView list, int textId, String text) {
        // Each check scrolls to the row, so the search costs one scroll and wait per row until a
        // match.
        for (int i = 0; i < count(list); i++)
            if (text(row(list, i), textId).equals(text))
                return i;
        return -1;
    }

    static boolean alertShowing() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing support AlertDialog counts. Other dialogs and dismissed alerts do not.
        return d instanceof AlertDialog && d.isShowing();
    }

    static AlertDialog alert() {
        assertTrue(alertShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the latest alert's positive button. */
    static void yes() {
        alert().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle runs the work the click posted, such as dismissing the alert and acting on the
        // answer, before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static Intent next(Activity a) {
        // Robolectric removes the intent it returns, so a second call gives the next started
        // activity, or null.
        return shadowOf(a).getNextStartedActivity();
    }

    /** The activity the screen started last, checked to be of the class. */
    static Intent started(Activity a, Class<?> c) {
        Intent i = next(a);
        // The class is compared by name, which fails with both names shown when the screen started
        // something else.
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    static String text(View v, int id) {
        return text(v.findViewById(id));
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * The id of the name text in a feed row, read by the tests through text(row(...), NAME).
     */
    static final int NAME = R.id.txtItemName;
}
