/*
 * Robolectric tests of the app's background paths: Firebase pushes turned into notifications, the
 * FusedLocation service started from the splash and the dashboard, the installs token refresh, and
 * the GPS-change receiver. Users and orders come from ChatTest's register, order and signIn
 * against TestServer. push runs MyFirebaseMessagingService directly with a JSON extra and returns
 * the intent the posted notification would open. locationStarts drains the started-service queue,
 * so a call before an action clears earlier starts and a call after it counts only what that
 * action started. SessionVariables lives in the application, and each test sets the user it needs.
 */
package com.obtevan.reval.services;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.obtevan.reval.DashboardActivity;
import com.obtevan.reval.R;
import com.obtevan.reval.SplashActivity;
import com.obtevan.reval.TestServer;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.model.MyOrder;
import com.obtevan.reval.product.ProductDetailActivity;
import com.obtevan.reval.services.fcmnotification.MyFirebaseInstanceIDService;
import com.obtevan.reval.services.fcmnotification.MyFirebaseMessagingService;
import com.obtevan.reval.ws.helper.AsyncMultipartCall;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.obtevan.reval.chat.ChatTest.order;
import static com.obtevan.reval.chat.ChatTest.register;
import static com.obtevan.reval.chat.ChatTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * JUnit makes a new instance per test, so these fields come from the application Robolectric
     * builds for that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    /**
     * The location manager's shadow, used to switch providers on and off and to feed fixes to
     * registered listeners.
     */
    private final ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

    /** Hands a push to the app as Firebase would; returns what its notification opens, or null when none is posted. */
    private Intent push(String key, JSONObject json) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears earlier notifications so the one read afterwards is known to come from this push.
        manager.cancelAll();
        // The JSON goes in as a string extra under key. The tests use "payload" for order and
        // product pushes and "data" for chat pushes.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent().putExtra(key, json.toString())).create().startCommand(0, 1);
        // Runs the work the service posted to the main looper before the notifications are read.
        ShadowLooper.idleMainLooper();
        // Only the first notification is read. The saved intent of its PendingIntent is what
        // tapping it would open.
        return shadowOf(manager).getAllNotifications().isEmpty() ? null
                : shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
    }

    /** How many times FusedLocation was started since the last call. */
    private int locationStarts() {
        // Every start since the previous drain is consumed, including those of other services,
        // which are dropped without being counted.
        int n = 0;
        for (Intent i; (i = shadowApp.getNextStartedService()) != null; )
            if (i.getComponent().getClassName().equals(FusedLocation.class.getName())) n++;
        return n;
    }

    private static Location fix(double lat, double lng) {
        // Time, elapsed realtime and a 5 m accuracy are set so the fix reads as fresh and
        // complete, as a real GPS fix would.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        l.setAccuracy(5);
        return l;
    }

    private DashboardActivity guestDashboard() {
        // Sets the user id to 0 before building, so the dashboard starts with no signed-in user.
        SessionVariables.getInstance(app).putLongData(SessionVariables.KEY_USER_ID, 0);
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    @Test
    public void orderPushesOpenMyOrdersAndUpdateTheSellersList() throws Exception {
        // The first order exists before the user registered with 3 opens the dashboard, so that
        // list starts with exactly one item.
        JsonNode customer = register(2), seller = register(3);
        MyOrder first = order(customer, seller);
        signIn(seller);
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        // Advances the main looper 600 ms so work delayed at start-up runs before the wait on the
        // list.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        TestServer.await(() -> {
            RecyclerView list = dashboard.get().findViewById(R.id.recyclerListOrders);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        });
        // The same RecyclerView is kept, so the later waits check that the list already on screen
        // changes.
        RecyclerView pending = dashboard.get().findViewById(R.id.recyclerListOrders);

        MyOrder second = order(customer, seller);
        // Status 1 carries the second order, written by the app's own mapper. The notification
        // opens DashboardActivity with push_message "order" and the order id, and the list reaches
        // 2.
        Intent opens = push("payload", new JSONObject().put("orderStatus", 1).put("order_id", second.getId())
                .put("notification_message", "New order").put("order_details", AsyncMultipartCall.getMapper().writeValueAsString(second)));
        assertEquals(DashboardActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("order", opens.getStringExtra("push_message"));
        assertEquals(second.getId(), opens.getIntExtra("orderId", 0));
        TestServer.await(() -> pending.getAdapter().getItemCount() == 2);

        // Status 5 for the first order, with no order_details, brings the list back to 1.
        push("payload", new JSONObject().put("orderStatus", 5).put("order_id", first.getId()).put("notification_message", "Cancelled"));
        TestServer.await(() -> pending.getAdapter().getItemCount() == 1);
        // Takes the activity through its teardown before the test ends.
        dashboard.pause().stop().destroy();
    }

    @Test
    public void chatPushOpensTheChatAndSetsTheBadge() throws Exception {
        JsonNode customer = register(2);
        signIn(customer);
        // Under "data", badge 3 is stored under KEY_BADGE, and user_id and order_id reach the
        // opened intent as friend_id and order_id, read as longs.
        Intent opens = push("data", new JSONObject().put("message", "Hi").put("badge", 3).put("user_id", 42).put("order_id", 7));
        assertEquals("Message", opens.getStringExtra("push_message"));
        assertEquals(42, opens.getLongExtra("friend_id", 0));
        assertEquals(7, opens.getLongExtra("order_id", 0));
        assertEquals(3, SessionVariables.getInstance(app).getIntegerData(SessionVariables.KEY_BADGE));
    }

    @Test
    public void productPushOpensTheProduct() throws Exception {
        signIn(register(2));
        // A push with dish_id and no orderStatus opens ProductDetailActivity with that id.
        Intent opens = push("payload", new JSONObject().put("dish_id", 12).put("notification_message", "Back in stock"));
        assertEquals(ProductDetailActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(12, opens.getLongExtra("dish_id", 0));
    }

    @Test
    public void pushesAreRoutedByStatusAndDroppedWhenIncompleteOrSignedOut() throws Exception {
        signIn(register(2));
        // Status 6 with a reason comes back as the cancel_reason extra.
        JSONObject cancelled = new JSONObject().put("orderStatus", 6).put("order_id", 3).put("notification_message", "x").put("reason", "Sold out");
        assertEquals("Sold out", push("payload", cancelled).getStringExtra("cancel_reason"));
        // Each variant copies the JSON through its string, so put changes only the copy and
        // cancelled stays at status 6 for the last check. Status 9 opens with ordertype 9.
        assertEquals(9, push("payload", new JSONObject(cancelled.toString()).put("orderStatus", 9)).getIntExtra("ordertype", 0));
        // Status 10 posts no notification, so push returns null.
        assertNull(push("payload", new JSONObject(cancelled.toString()).put("orderStatus", 10)));
        // A chat push without a badge posts nothing.
        assertNull(push("data", new JSONObject().put("message", "Hi").put("user_id", 42).put("order_id", 7)));
        // With user id 0, even the status 6 push that worked above posts nothing.
        SessionVariables.getInstance(app).putLongData(SessionVariables.KEY_USER_ID, 0);
        assertNull(push("payload", cancelled));
    }

    @Test
    public void locationFromSplashIsStoredAndBroadcastUntilLogout() {
        shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Drains earlier starts so the next queued service start is the splash's.
        locationStarts();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Robolectric only records a started service, so FusedLocation is built and started by
        // hand with the splash's intent.
        Intent start = shadowApp.getNextStartedService();
        assertEquals(FusedLocation.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(FusedLocation.class, start).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();

        // The fix at 25.2, 55.3 is stored as strings and broadcast as location_received, with the
        // latitude as a double extra.
        gps.simulateLocation(fix(25.2, 55.3));
        ShadowLooper.idleMainLooper();
        SessionVariables session = SessionVariables.getInstance(app);
        assertEquals("25.2", session.getLocationStringData(SessionVariables.KEY_LATITUDE));
        assertEquals("55.3", session.getLocationStringData(SessionVariables.KEY_LONGITUDE));
        List<Intent> sent = shadowApp.getBroadcastIntents();
        assertTrue(sent.stream().anyMatch(i -> "location_received".equals(i.getAction()) && i.getDoubleExtra("location_latitude", 0) == 25.2));

        // Logs out from a guest dashboard and waits one update interval. A later fix at 24.4, 54.4
        // must leave the stored 25.2 unchanged.
        guestDashboard().findViewById(R.id.drawerOptionLogout).performClick();
        ShadowLooper.idleMainLooper(FusedLocation.UPDATE_INTERVAL_IN_MILLISECONDS, TimeUnit.MILLISECONDS);
        gps.simulateLocation(fix(24.4, 54.4));
        ShadowLooper.idleMainLooper();
        assertEquals("25.2", session.getLocationStringData(SessionVariables.KEY_LATITUDE));
    }

    @Test
    public void dashboardAsksForPermissionThenForGps() {
        DashboardActivity dashboard = guestDashboard();
        // With no permission granted, the dashboard shows the alert_location message in its own
        // dialog layout, read through alert_txtMsg.
        assertEquals(app.getString(R.string.alert_location),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_txtMsg)).getText().toString());

        shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager providers = shadowOf((LocationManager) dashboard.getSystemService(Context.LOCATION_SERVICE));
        providers.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        providers.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // The permission callback is called directly with request code 1. With both providers off,
        // the GPS dialog is shown.
        dashboard.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertTrue(dashboard.dialogGPS.isShowing());

        providers.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locationStarts();
        // With GPS on, the same callback leaves dialogGPS null and starts FusedLocation exactly
        // once.
        dashboard.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertNull(dashboard.dialogGPS);
        assertEquals(1, locationStarts());
    }

    @Test
    public void tokenRefreshReadsTheInstallsToken() {
        // Runs create, start and destroy, then checks only that a token key was written to those
        // preferences.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1).destroy();
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", 0).contains("token"));
    }

    @Test
    public void gpsSwitchedOnRestartsTheLocationServiceOnTheDashboard() {
        shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        guestDashboard();
        ShadowLooper.idleMainLooper();
        // Drains the starts caused by building the dashboard.
        locationStarts();

        // Sends the providers-changed broadcast, as the system does when a location provider is
        // toggled.
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
        // the receiver itself and the dashboard on its "receive_gps" broadcast
        assertEquals(2, locationStarts());

        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ShadowLooper.idleMainLooper();
        // Idling and draining after GPS is switched off ensures that only starts caused by the
        // broadcast below are counted.
        locationStarts();
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(0, locationStarts());
    }
}
