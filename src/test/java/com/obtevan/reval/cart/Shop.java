/*
 * Helpers for the cart tests. They create sellers, dishes, customers and delivery addresses by
 * calling the server's services through TestServer.call with the service name and alternating
 * key/value pairs, and they read results back by JSON path. They write cart lines straight into
 * the local Realm cart table. They also drive Robolectric views and dialogs. Two pieces of state
 * are shared with the screens under test: the application's SessionVariables singleton, which
 * customer() fills, and the local cart database, which line() and cartSize() each open and close
 * per call.
 */
package com.obtevan.reval.cart;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.obtevan.reval.TestServer;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.localdb.helper.CartTableRealmMethod;
import com.obtevan.reval.model.CartModel;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static com.obtevan.reval.TestServer.call;

/** Seeds sellers, products, addresses and carts through the stand-in server's services, and reads the screens. */
final class Shop {
    /** Dubai and Sharjah: the seller's pickup is in Dubai, it delivers to both. */
    static final long DUBAI = 2, SHARJAH = 3, FUJAIRAH = 7;

    /**
     * Register takes the TempToken from refreshToken as its secret_key, so the token call must
     * come first. The random UUID email makes every call a new account. The id comes back as 0 if
     * the reply has no user.id, because asLong on a missing path node yields 0.
     */
    static long register(int role) {
        String token = call("refreshToken").path("TempToken").asText();
        return call("Register", "secret_key", token, "userrole", role, "email", UUID.randomUUID() + "@t.ae", "password", "secret1",
                "firstname", "Mariam", "storename", "Date House", "address", "Seller Home, Al Barsha")
                .path("user").path("id").asLong();
    }

    /** An approved seller with pickup at "Souk 1" in Dubai and delivery to Dubai (fee 10) and Sharjah (fee 15). */
    static long seller(int method, String minOrder) {
        // The seller is set up with three calls in this order: category, then order method, then
        // proof.
        long id = register(3);
        call("UpdateSellerCategory", "userId", id, "category_id", 1);
        // emirate_array is a JSON string giving fee "10" to emirate 2 (DUBAI) and "15" to emirate
        // 3 (SHARJAH). FUJAIRAH (7) is not in it. The method argument goes through unchanged as
        // delivery_method, and minOrder is sent as text.
        call("UpdateSellerOrderMethod", "userId", id, "delivery_method", method, "emirate_id", DUBAI, "address", "Souk 1",
                "address_info", "Gate 4", "address_latitude", "25.2", "address_longitude", "55.3",
                "emirate_array", "[{\"emirate_id\":2,\"delivery_fee\":\"10\"},{\"emirate_id\":3,\"delivery_fee\":\"15\"}]",
                "min_order_amount", minOrder, "avg_delivery_time", "45 min");
        call("UpdateSellerProofMethod", "userId", id, "verification_doc", "TL-1");
        return id;
    }

    static long dish(long chef, String name, String price, int stock) {
        call("addDishV2", "chefId", chef, "dish_name", name, "dish_price", price, "dish_qty", stock);
        // Returns the id of the first entry in the seller's status-1 dish list. If that list is
        // empty, path(0) is missing and the id is 0.
        return call("getChefDishListV2", "chefId", chef, "status", 1).path("Dish").path(0).path("id").asLong();
    }

    static int stock(long dish) {
        // Reads Dish.quantity from the dish detail. It is 0 when the field is absent.
        return call("getDishDetail", "dishId", dish).path("Dish").path("quantity").asInt();
    }

    static JsonNode addresses(long user) {
        return call("getDeliveryAddressList", "userId", user).path("Delivery_Address");
    }

    static long address(long user, String address, String info) {
        call("addDeliveryAddress", "userId", user, "address", address, "address_info", info, "latitude", "25.1", "longitude", "55.2");
        // The add call's reply is not used; the id is read back from the full list instead.
        JsonNode list = addresses(user);
        // Takes the last entry of the list. On an empty list the index is -1, path gives a missing
        // node, and the id is 0.
        return list.path(list.size() - 1).path("id").asLong();
    }

    static JsonNode lastOrder(long customer) {
        // Offset 0 with is_refresh 1 asks for the first page; the method returns its first order,
        // or a missing node if there are none.
        return call("getPendingUserCartOrders", "userId", customer, "offset", 0, "is_refresh", 1).path("Orders").path(0);
    }

    /** A new customer, signed in as the app's login stores it. */
    static long customer() {
        long id = register(2);
        SessionVariables s = SessionVariables.getInstance(RuntimeEnvironment.getApplication());
        s.putLongData(SessionVariables.KEY_USER_ID, id);
        s.putIntegerData(SessionVariables.KEY_USER_ROLE_ID, 2);
        s.putStringData(SessionVariables.KEY_EMAIL, "c@t.ae");
        s.putLongData(SessionVariables.KEY_SELECTED_EMIRATE_ID, DUBAI);
        return id;
    }

    /** A local cart line, as the product screen adds it. */
    static void line(long user, long chef, long dish, String name, double price, int qty, int mode, double fee, double min, long emirate) {
        CartModel m = new CartModel();
        m.setUser_id(user);
        m.setChef_id(chef);
        m.setChef_name("Date House");
        m.setDish_id(dish);
        m.setDish_name(name);
        m.setPrice(price);
        m.setQty(qty);
        m.setDelivery_mode(mode);
        m.setDelivery_fees(fee);
        m.setMin_order_amount(min);
        m.setEmirate_id(emirate);
        // The emirate name is "Dubai" for DUBAI and "Fujairah" for every other id.
        m.setEmirate_name(emirate == DUBAI ? "Dubai" : "Fujairah");
        m.setAvg_delivery_time("45 min");
        // Each call opens its own CartTableRealmMethod and closes it after the add, so no database
        // handle outlives the call.
        CartTableRealmMethod db = new CartTableRealmMethod(RuntimeEnvironment.getApplication());
        db.addCartItem(m);
        db.closeDB();
    }

    static int cartSize(long user) {
        CartTableRealmMethod db = new CartTableRealmMethod(RuntimeEnvironment.getApplication());
        // Counts only the given user's lines; other users' lines in the same table are ignored.
        int n = db.getCartItems(user).size();
        db.closeDB();
        return n;
    }

    static void await(BooleanSupplier condition) {
        // Runs up to one second of posted main-looper work before TestServer.await starts polling
        // the condition.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TestServer.await(condition);
    }

    static View row(RecyclerView rv, int position) {
        // Measuring and laying out at an exact 1080 by 20000 makes the RecyclerView bind holders
        // for many rows. For a position with no bound holder, findViewHolderForAdapterPosition
        // returns null and .itemView throws a NullPointerException.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static AlertDialog alert() {
        // Returns the latest dialog only when it is an AlertDialog that is still showing;
        // otherwise null, so a dismissed alert counts as none.
        return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    /** The message of the alert on screen, null if none. */
    static String alertText() {
        return alert() == null ? null : ((TextView) alert().findViewById(android.R.id.message)).getText().toString();
    }

    static void ok() {
        // alert() is null when nothing is showing, so calling ok() then throws a
        // NullPointerException.
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the button's click handler posted.
        ShadowLooper.idleMainLooper();
    }

    static String str(int id, Object... args) {
        // Formats the string resource with the given arguments in the application's current
        // locale.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
