/*
 * Robolectric tests of the chat features: the dashboard's conversation list, a one-to-one chat
 * that receives live socket.io messages and loads older pages, and notifications for messages from
 * another conversation. The public static helpers register, order and signIn create accounts and
 * orders through TestServer service calls and write the session the way the login screen does.
 * Each test opens screens through open() and other-party socket.io clients through party(), and
 * both are recorded so that close() tears them down after every test. Messages go out through
 * send(), which blocks until the server acks. The test then polls with TestServer.await until the
 * screens reflect the change.
 */
package com.obtevan.reval.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obtevan.reval.DashboardActivity;
import com.obtevan.reval.R;
import com.obtevan.reval.TestServer;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.model.MyOrder;
import com.obtevan.reval.model.User;
import com.obtevan.reval.seller.SellerDetailActivity;
import com.obtevan.reval.ws.helper.AsyncMultipartCall;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import io.socket.client.IO;
import io.socket.client.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Clients opened by party(), closed in close().
     */
    private final List<Socket> sockets = new ArrayList<>();
    /**
     * Controllers in opening order. The first test relies on screens.get(0) being its dashboard.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * Screens are paused, stopped and destroyed before the party sockets are closed.
     */
    @After
    public void close() {
        for (ActivityController<?> c : screens)
            c.pause().stop().destroy();
        for (Socket s : sockets)
            s.close();
    }

    // ------------------------------------------------------------- shared helpers (services tests use them too)

    /** Registers a customer (role 2) or an approved seller with one product (role 3) through the server's services. */
    public static JsonNode register(int role) {
        // The TempToken from refreshToken is Register's secret_key. The name is "u" plus the first
        // 8 characters of a UUID, and it serves as first name, email local part and store name
        // prefix.
        String token = TestServer.get().call("refreshToken", Map.of()).path("TempToken").asText();
        String name = "u" + UUID.randomUUID().toString().substring(0, 8);
        JsonNode user = TestServer.get().call("Register", Map.of("secret_key", token, "userrole", role, "email", name + "@test.ae",
                "password", "secret1", "firstname", name, "lastname", "Test", "storename", name + " Store")).path("user");
        long id = user.path("id").asLong();
        // Only sellers get category 1, delivery method 1 in emirate 1, a proof document, and one
        // dish "Cake" priced "10" with stock "50".
        if (role == 3) {
            TestServer.get().call("UpdateSellerCategory", Map.of("userId", id, "category_id", 1));
            TestServer.get().call("UpdateSellerOrderMethod", Map.of("userId", id, "delivery_method", 1, "emirate_id", 1, "address", "Corniche"));
            // For sellers, the node returned is the user object from the proof reply, not from
            // Register.
            user = TestServer.get().call("UpdateSellerProofMethod", Map.of("userId", id, "verification_doc", "TL-1")).path("user");
            TestServer.get().call("addDishV2", Map.of("chefId", id, "dish_name", "Cake", "dish_price", "10", "dish_qty", "50"));
        }
        return user;
    }

    /** Places a pickup order of the seller's product for the customer and returns it as the customer's order list shows it. */
    public static MyOrder order(JsonNode customer, JsonNode seller) throws Exception {
        // Takes the first dish in the seller's status-1 list. ArrayNode.get(0) is null on an empty
        // list, so path would then throw.
        long dish = TestServer.get().call("getChefDishListV2", Map.of("chefId", seller.path("id").asLong(), "status", 1))
                .path("Dish").get(0).path("id").asLong();
        // A pickup order (is_pickup 1) of quantity 1 with payment_type 1.
        TestServer.get().call("placeOrder", Map.of("userId", customer.path("id").asLong(), "chefId", seller.path("id").asLong(),
                "dishId", dish, "quantity", 1, "is_pickup", 1, "payment_type", 1));
        JsonNode orders = TestServer.get().call("getPendingUserCartOrders", Map.of("userId", customer.path("id").asLong())).path("Orders");
        // The first pending order is converted with the app's own mapper, so MyOrder is filled
        // exactly as the app would fill it.
        return AsyncMultipartCall.getMapper().treeToValue(orders.get(0), MyOrder.class);
    }

    /** Stores the user in the session as the login screen does (the fields the screens read). */
    public static void signIn(JsonNode user) {
        // Only id, role, first name, email and is_verify are written; missing fields become 0 or
        // an empty string through path().
        SessionVariables s = SessionVariables.getInstance(RuntimeEnvironment.getApplication());
        s.putLongData(SessionVariables.KEY_USER_ID, user.path("id").asLong());
        s.putIntegerData(SessionVariables.KEY_USER_ROLE_ID, user.path("role_id").asInt());
        s.putStringData(SessionVariables.KEY_FIRST_NAME, user.path("first_name").asText());
        s.putStringData(SessionVariables.KEY_EMAIL, user.path("email").asText());
        s.putIntegerData(SessionVariables.KEY_IS_VERIFY, user.path("is_verify").asInt());
    }

    /** A second socket.io client acting as the other party; each ReceiveMessage's messages go to {@code inbox}. */
    private Socket party(JsonNode user, List<String> inbox) throws Exception {
        IO.Options options = new IO.Options();
        // forceNew gives this party a connection of its own, separate from the app's client. The
        // user_id query tells the server which user the socket belongs to.
        options.forceNew = true;
        options.query = "user_id=" + user.path("id").asLong();
        Socket socket = IO.socket(TestServer.get().socketUrl(), options);
        sockets.add(socket);
        CountDownLatch connected = new CountDownLatch(1);
        socket.on(Socket.EVENT_CONNECT, a -> connected.countDown());
        // Keeps the message of the first element of the event's data array. Callers pass a
        // CopyOnWriteArrayList because the listener runs on the socket client's thread while the
        // test reads the list.
        socket.on("ReceiveMessage", a -> inbox.add(((JSONObject) a[0]).optJSONArray("data").optJSONObject(0).optString("message")));
        // Listeners are registered before connect so the connect event cannot be missed. The
        // assert then fails if no connection comes within 10 seconds.
        socket.connect();
        assertTrue(connected.await(10, TimeUnit.SECONDS));
        return socket;
    }

    /** Sends as the app does and waits for the server's ack. */
    private static void send(Socket socket, JsonNode from, JsonNode to, long order, String text) throws Exception {
        CountDownLatch acked = new CountDownLatch(1);
        // The sender is taken from the from argument, not from the socket, so one party socket can
        // send on behalf of any user. An order of 0 marks a chat that is not tied to an order. The
        // Ack is the last emit argument, after a null.
        socket.emit("SendNewMessage", new JSONObject().put("user_id", from.path("id").asLong()).put("receiver_id", to.path("id").asLong())
                .put("order_id", order).put("message", text), null, (io.socket.client.Ack) a -> acked.countDown());
        assertTrue(acked.await(10, TimeUnit.SECONDS));
    }

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume. The controller is kept so
        // that close() can tear it down.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    private static List<String> texts(OneToOneChatActivity chat) {
        // Message texts in list order, where index 0 is the newest, as the tests show.
        return chat.chatMessages.stream().map(m -> m.getMessage()).collect(Collectors.toList());
    }

    private static boolean socketUp() {
        // True only when the app's static socket client exists and reports connected.
        return com.obtevan.reval.socket.SocketConstants.socketIOClient != null && com.obtevan.reval.socket.SocketConstants.socketIOClient.connected();
    }

    // ------------------------------------------------------------- jobs

    @Test
    public void conversationListShowsEachPartnerAndOpensTheChat() throws Exception {
        // me and other are customers; seller is a seller with one dish.
        JsonNode me = register(2), seller = register(3), other = register(2);
        signIn(me);
        DashboardActivity dashboard = open(DashboardActivity.class, new Intent());
        dashboard.findViewById(R.id.drawerChat).performClick();
        // Idling 600 ms lets the drawer click's fragment work run before polling for the
        // empty-list message.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        TestServer.await(() -> dashboard.findViewById(R.id.txtEmptyMsg).getVisibility() == View.VISIBLE);

        // Everything below is created only after the empty state has been seen.
        MyOrder order = order(me, seller);
        Socket socket = party(seller, new CopyOnWriteArrayList<>());
        send(socket, seller, me, order.getId(), "Your cake is ready");
        send(socket, seller, me, order.getId(), "Come at five");
        // Sent through the seller's socket, but as me to other with order 0.
        send(socket, me, other, 0, "Hello there");
        // Opening the chat drawer again reloads the list with the two new conversations.
        dashboard.findViewById(R.id.drawerChat).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        RecyclerView list = dashboard.findViewById(R.id.recyclerListChat);
        // Two conversations: me with other, and me with seller.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);

        // The conversation with other, whose message was sent last, is at position 0; the seller's
        // is at 1.
        View withOther = list.findViewHolderForAdapterPosition(0).itemView, withSeller = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(other.path("first_name").asText() + " Test", ((TextView) withOther.findViewById(R.id.txtName)).getText().toString());
        // That conversation's only message was sent by me and has order 0, so it shows neither an
        // unread count nor an order number.
        assertEquals(View.GONE, withOther.findViewById(R.id.txtCount).getVisibility());
        assertEquals(View.GONE, withOther.findViewById(R.id.txtOrderNumber).getVisibility());
        assertEquals("Come at five", ((TextView) withSeller.findViewById(R.id.txtMessage)).getText().toString());
        // Both seller messages are unread, giving a count of "2", and the row carries the order
        // number prefixed with "# ".
        assertEquals("2", ((TextView) withSeller.findViewById(R.id.txtCount)).getText().toString());
        assertEquals("# " + order.getOrder_number(), ((TextView) withSeller.findViewById(R.id.txtOrderNumber)).getText().toString());
        assertTrue(((TextView) withSeller.findViewById(R.id.txtDate)).getText().length() > 0);

        withSeller.performClick();
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(seller.path("id").asLong(), started.getLongExtra("friend_id", 0));
        // Tapping the row starts the chat with the partner as friend_id and the order as order_id.
        assertEquals(order.getId(), started.getLongExtra("order_id", 0));
        // an Arabic user, and the messages old enough that their age reads "<ago> N seconds"
        SessionVariables.getInstance(dashboard).putStringData(SessionVariables.KEY_USER_LANGUAGE, "ar");
        // This is real time, not looper time, passing before the chat is opened.
        Thread.sleep(5000);
        OneToOneChatActivity chat = open(OneToOneChatActivity.class, started);
        TestServer.await(() -> chat.chatMessages.size() == 2);
        // Both seller messages load, newest first.
        assertEquals(List.of("Come at five", "Your cake is ready"), texts(chat));
        // reading the conversation clears its unread count
        assertEquals(0, TestServer.get().call("GetUnreadMessageCount", Map.of("userId", me.path("id").asLong())).path("total_unread_msg_count").asInt());
        // the other party's rows, all that the chat holds, put the Arabic "ago" word last
        RecyclerView rows = chat.findViewById(R.id.recyclerViewChatMessage);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 2000);
        String age = ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtDateTime)).getText().toString();
        // The age text must end with a space followed by the first word of the duration_seconds
        // string in the Arabic locale.
        assertTrue(age, age.endsWith(" " + chat.getString(R.string.duration_seconds).split(" ")[0]));

        // back on the list, a row tapped after the reload and before the next frame lays it out
        // has no position and opens nothing
        ShadowChoreographer.setPaused(true);
        screens.get(0).pause().resume();
        TestServer.await(list::hasPendingAdapterUpdates);
        withSeller.performClick();
        // Clicking that stale row starts nothing.
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void storeChatGetsLiveMessagesBothWaysAndPullLoadsOnlyOlderOnes() throws Exception {
        // The chat is between me and seller, with no order.
        JsonNode me = register(2), seller = register(3);
        signIn(me);
        List<String> sellerInbox = new CopyOnWriteArrayList<>();
        Socket socket = party(seller, sellerInbox);
        // 21 messages, one more than the first page of 20 that the chat loads.
        for (int i = 1; i <= 21; i++)
            send(socket, seller, me, 0, "old " + i);

        // The store screen gets the seller as a User converted with the app's mapper, and the
        // emirate as a long extra.
        Intent store = new Intent().putExtra("data", AsyncMultipartCall.getMapper().treeToValue(seller, User.class)).putExtra("emirate_id", 1L);
        SellerDetailActivity storePage = open(SellerDetailActivity.class, store);
        storePage.findViewById(R.id.txtStoreChat).performClick();
        OneToOneChatActivity chat = open(OneToOneChatActivity.class, shadowOf(storePage).getNextStartedActivity());
        // Waits for the first page of 20 and for the app's socket to be connected, so the next
        // live message is not missed.
        TestServer.await(() -> chat.chatMessages.size() == 20 && socketUp());

        send(socket, seller, me, 0, "Are you coming?");
        TestServer.await(() -> chat.chatMessages.size() == 21);
        // A live message is inserted at index 0.
        assertEquals("Are you coming?", chat.chatMessages.get(0).getMessage());

        ((EditText) chat.findViewById(R.id.editMessage)).setText("On my way");
        chat.findViewById(R.id.layoutSend).performClick();
        // Sending adds the message to the chat at index 0 and delivers it to the seller's party
        // socket.
        TestServer.await(() -> chat.chatMessages.size() == 22 && sellerInbox.contains("On my way"));
        assertEquals("On my way", chat.chatMessages.get(0).getMessage());

        // the pull asks for what is older than the oldest loaded message, whatever came live
        chat.onRefresh();
        TestServer.await(() -> chat.chatMessages.size() >= 23);
        // Exactly one message is added: only "old 1" was older than the oldest loaded message, so
        // the two live messages are not fetched again.
        assertEquals(23, chat.chatMessages.size());
        // Index 22 is the oldest message.
        assertEquals("old 1", chat.chatMessages.get(22).getMessage());

        // with the socket dropped nothing is sent and the typed text stays
        com.obtevan.reval.socket.SocketConstants.socketIOClient.disconnect();
        TestServer.await(() -> !socketUp());
        EditText input = chat.findViewById(R.id.editMessage);
        input.setText("Still there?");
        chat.findViewById(R.id.layoutSend).performClick();
        // The send tap leaves the typed text in the field.
        assertEquals("Still there?", input.getText().toString());
    }

    @Test
    public void messageOfAnotherConversationPostsANotificationThatOpensIt() throws Exception {
        // The seller is signed in and opens the chat of the customer's order, passed as the "data"
        // extra.
        JsonNode customer = register(2), seller = register(3), stranger = register(2);
        MyOrder order = order(customer, seller);
        signIn(seller);
        OneToOneChatActivity chat = open(OneToOneChatActivity.class, new Intent().putExtra("data", order));
        TestServer.await(() -> socketUp());
        TestServer.settle();

        // The socket belongs to the stranger but sends one message as the customer and one as the
        // stranger.
        Socket socket = party(stranger, new CopyOnWriteArrayList<>());
        send(socket, customer, seller, order.getId(), "About my order");
        // The message of the open conversation is added to the chat.
        TestServer.await(() -> chat.chatMessages.size() == 1);
        send(socket, stranger, seller, 0, "Do you sell flowers?");
        NotificationManager manager = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
        // The stranger's message produces exactly one notification and is not added to the open
        // chat.
        TestServer.await(() -> shadowOf(manager).getAllNotifications().size() == 1);
        assertEquals(1, chat.chatMessages.size());

        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification's saved intent opens the dashboard, which starts the stranger's chat
        // with order 0. The default of -1 tells an absent extra apart from 0.
        Intent push = shadowOf(notification.contentIntent).getSavedIntent();
        DashboardActivity dashboard = open(DashboardActivity.class, push);
        Intent opened = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(OneToOneChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(stranger.path("id").asLong(), opened.getLongExtra("friend_id", -1));
        assertEquals(0, opened.getLongExtra("order_id", -1));
    }
}
