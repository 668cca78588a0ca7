/*
 * Shows a one-to-one chat about a single order between the session user and one other party,
 * loading history page by page from a web service and sending new messages over the shared
 * socket.io client. onCreate works out friend_id and order_id from either a serialized MyOrder or
 * two long extras; onResume then registers for EventBus events and requests messages from
 * lastChatId, and onResponse routes the reply into onResponseGetAllMessage. Live messages arrive
 * as EventBus Bundles: those for the open order go to the top of chatMessages, while others raise
 * a system notification. onPause unregisters, disconnects the socket and resets lastChatId to 0,
 * so the next resume reloads from the first page.
 */
package com.obtevan.reval.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtevan.reval.DashboardActivity;
import com.obtevan.reval.R;
import com.obtevan.reval.helper.LocaleHelper;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.model.ChatModel;
import com.obtevan.reval.model.MyOrder;
import com.obtevan.reval.socket.SocketBaseActivity;
import com.obtevan.reval.socket.SocketConstants;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.ChatRequest;
import com.obtevan.reval.ws.responses.ResponseParent;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.socket.client.Ack;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class OneToOneChatActivity extends SocketBaseActivity implements View.OnClickListener, WebserviceWrapper.WebserviceResponse, SwipeRefreshLayout.OnRefreshListener {

    private TextView txtToolbarTitle;

    private EditText editMessage;
    private View layoutKeyboard;
    private RecyclerView recyclerViewChatMessage;

    /**
     * Session user id, compared with the order's user id to decide who the other party is.
     */
    private long user_id;

    private String TAG = OneToOneChatActivity.class.getSimpleName();

    private AdapterOneToOneChat adapterOneToOneChat;

    /**
     * Backing list shared with the adapter; index 0 is drawn at the bottom because the layout is
     * reversed, so pages appended at the end appear further up the screen.
     */
    ArrayList<ChatModel> chatMessages = new ArrayList<>();
    public SwipeRefreshLayout swipe_container_for_chat;
    /**
     * Both stay 0 when the launching intent carries neither a MyOrder nor the matching long
     * extras.
     */
    private long friend_id = 0;
    private long order_id = 0;
    String userLanguage ;
    ImageView imageBack;

    public ImageView imageSend;

    /**
     * Creates the adapter lazily on the first call and afterwards only notifies it, which works
     * because the adapter was handed this same list instance; assigning a new list to chatMessages
     * would leave the adapter showing the old one.
     */
    private void bindAllChatMessages() {
        if (adapterOneToOneChat != null) {
            adapterOneToOneChat.notifyDataSetChanged();
        } else {
            adapterOneToOneChat = new AdapterOneToOneChat(getActivity(), chatMessages);
            recyclerViewChatMessage.setAdapter(adapterOneToOneChat);
        }
    }

    /**
     * Raised before each web call and lowered in onResponse, so the progress dialog is dismissed
     * only once every outstanding call has answered.
     */
    int pendingRequestCount = 0;

    /**
     * An argument of 0 asks for the first page, but whether the list is cleared is decided later
     * from the lastChatId field, not from this parameter. When offline it shows a toast and leaves
     * the counter untouched.
     */
    private void callApiGetPastMessages(long last_chat_id) {
        if (Utility.isConnected(getActivity())) {
            try {
                pendingRequestCount++;

                ChatRequest request = new ChatRequest(getActivity());

                request.setUser_id(user_id);
                request.setReceiver_id(friend_id);
                request.setOrderId(order_id);
                request.setLast_chat_id(last_chat_id);

                WebserviceWrapper webserviceWrapper = new WebserviceWrapper(getActivity(), request, this, true);
                // The request type constant passed here is the value onResponse switches on.
                webserviceWrapper.new WebserviceCaller().execute(WebConstants.GET_ALL_CHAT_MESSAGE);

            } catch (Exception e) {
                // Rolls back the increment because no response will be delivered for this attempt,
                // letting hideProgressIfIdle reach zero.
                pendingRequestCount--;

                hideProgressIfIdle();
            }
        } else {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
        }
    }

    private Context getActivity() {
        return OneToOneChatActivity.this;
    }

    /**
     * Must run after setContentView because it looks up views, and setupFont at its end needs
     * txtToolbarTitle already assigned.
     */
    private void initView() {
        userLanguage = SessionVariables.getInstance(getActivity()).getUserLanguage();

        txtToolbarTitle = (TextView) findViewById(R.id.txtToolbarTitle);
        txtToolbarTitle.setText(getString(R.string.chat_details));

        editMessage = (EditText) findViewById(R.id.editMessage);
        layoutKeyboard = findViewById(R.id.layoutKeyboard);

        recyclerViewChatMessage = (RecyclerView) findViewById(R.id.recyclerViewChatMessage);
        imageSend = (ImageView) findViewById(R.id.imageSend);

        imageBack = (ImageView) findViewById(R.id.imgBack);
        imageBack.setOnClickListener(this);

        swipe_container_for_chat = (SwipeRefreshLayout) findViewById(R.id.swipe_container_for_chat);

        swipe_container_for_chat.setOnRefreshListener(this);

        swipe_container_for_chat.setColorSchemeColors(
                getResources().getColor(R.color.colorAccent));

        // Only "en" and "ar" change the icons; any other language leaves the drawables from the
        // layout.
        if (userLanguage.equals("en")){

            imageSend.setImageResource(R.drawable.icon_send);
            imageBack.setImageResource(R.drawable.icon_back_orange);

        }else if (userLanguage.equals("ar")){

            imageSend.setImageResource(R.drawable.icon_send);
            imageBack.setImageResource(R.drawable.vector_smart_object);

        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        // Reverse layout with stack-from-end draws position 0 at the bottom next to the input, so
        // the newest entry sits at index 0 and scrollToPosition(0) reveals it.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);

        recyclerViewChatMessage.setLayoutManager(layoutManager);

        findViewById(R.id.layoutSend).setOnClickListener(this);

        Utility.hideKeyboard(this);

        setupFont();
    }

    /**
     * Only unknown-host and timeout errors produce a toast; any other exception is ignored
     * silently.
     */
    private void onErrorResponse(Exception error) {

        if (error instanceof UnknownHostException) {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));

        } else if (error instanceof SocketTimeoutException) {
            ViewUtils.showToast(getActivity(), getString(R.string.timeout));
        }
    }

    /**
     * When lastChatId is 0 the list is replaced and scrolled to the newest message; otherwise the
     * page is appended. Example: with lastChatId 0 and a page of 20 whose last id is 81, the list
     * becomes those 20 and lastChatId becomes 81, so the next refresh asks from 81.
     */
    private void onResponseGetAllMessage(Object response) {
        if (response != null) {
            ResponseParent responseParent = (ResponseParent) response;
            boolean scrollToDown = false;
            // Any status other than FAILED counts as success here, unlike the socket path, which
            // requires SUCCESS.
            if (responseParent.getStatus() != WebConstants.ResponseStatus.FAILED) {
                if (lastChatId == 0) {
                    chatMessages.clear();
                    scrollToDown = true;
                }
                if (responseParent.getChatMessages() != null) {
                    ArrayList<ChatModel> chatModels = responseParent.getChatMessages();
                    chatMessages.addAll(chatModels);

                    if (!chatModels.isEmpty()) {
                        // An empty page leaves lastChatId unchanged, so a further refresh repeats
                        // the same request.
                        lastChatId = chatModels.get(chatModels.size() - 1).getId();
                    }

                    bindAllChatMessages();
                    swipe_container_for_chat.setRefreshing(false);
                }
            }

            // Scrolling happens after binding so that scrollDown sees the new item count.
            if (scrollToDown) {
                scrollDown();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        callApiGetPastMessages(0);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.imgBack:

                onBackPressed();

                break;

            case R.id.layoutSend:
                if (editMessage.getText().toString().trim().length() > 0) {
                    sendNewMessage(editMessage.getText().toString());
                }
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_to_one_chat);

        // Read before the extras because the MyOrder branch compares against it.
        user_id = SessionVariables.getInstance(getActivity()).getSesstionUserId();

        if (getIntent().hasExtra("data")) {
            MyOrder myOrder = (MyOrder) getIntent().getSerializableExtra("data");
            // If the session user placed the order, the peer is the chef; otherwise the peer is
            // the order's user.
            if (user_id == myOrder.getUser_id()) {
                friend_id = myOrder.getChef_id();
            } else {
                friend_id = myOrder.getUser_id();
            }
            order_id = myOrder.getId();
        } else {
            friend_id = getIntent().getLongExtra("friend_id", 0);
            order_id = getIntent().getLongExtra("order_id", 0);
        }

        initView();
        setUpLayout();

    }

    @Override
    protected void onDestroy() {
        order_id = 0;
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(Bundle bundle) {

        final String msgType = (String) bundle.getCharSequence("bus_msg_type");

        Log.v(TAG, "Event type : " + msgType);

        switch (msgType) {

            case "UpdateChat":

                String data = (String) bundle.getCharSequence("bus_data");
                ObjectMapper mapper = new ObjectMapper();
                boolean doScroll = false;
                ChatModel notificationChatModel = null;
                try {

                    // Parses the JSON in "bus_data" with Jackson; on an IOException the trace is
                    // printed and the finally block still runs.
                    ResponseParent responseParent = mapper.readValue(data, ResponseParent.class);
                    if (responseParent.getStatus() == WebConstants.ResponseStatus.SUCCESS) {
                        ArrayList<ChatModel> chatModels = responseParent.getSocketChatMsgList();
                        if (chatModels != null) {

                            for (ChatModel model : chatModels) {
                                // Messages for the open order are inserted at index 0, the bottom
                                // of the screen; for other orders only the last such message is
                                // kept, for the notification.
                                if (model.getOrder_id() == order_id) {
                                    chatMessages.add(0, model);
                                    doScroll = true;
                                } else {
                                    notificationChatModel = model;
                                }
                            }
                            // The paging cursor stays at the oldest loaded message; it is stored in
                            // the session.
                            SessionVariables.getInstance(getActivity()).putLongData(SessionVariables.KEY_CHAT_LAST_ID, lastChatId);

                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs even after a parse failure, so the adapter is always rebound after an
                    // event.
                    bindAllChatMessages();
                    if (doScroll) {
                        bindAllChatMessages();
                        scrollDown();
                    } else {
                        // A notification is raised only when no message matched the open order; if
                        // a batch mixes both kinds, the other order's message produces none.
                        if (notificationChatModel != null) {
                            String message = notificationChatModel.getMessage();

                            Intent resultIntent = new Intent(this, DashboardActivity.class);
                            resultIntent.putExtra("push_message", "Message");
                            // Picks the other party: if the current user is the receiver it is the
                            // sender, otherwise the receiver. Example: user 5 with sender 9 and
                            // receiver 5 gives friend_id 9.
                            resultIntent.putExtra("friend_id", notificationChatModel.getReceiver_id() == user_id ? notificationChatModel.getSender_id() : notificationChatModel.getReceiver_id());
                            resultIntent.putExtra("order_id", notificationChatModel.getOrder_id());

                            // CLEAR_TOP with SINGLE_TOP reuses a DashboardActivity already in the
                            // task and clears the activities above it instead of stacking a new
                            // one.
                            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            ViewUtils.showNotification(OneToOneChatActivity.this, getResources().getString(R.string.app_name), message, resultIntent, System.currentTimeMillis());
                        }
                    }
                }

                break;

        }
    }

    @Override
    protected void onPause() {

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        socketDisconnect();

        lastChatId = 0;

        super.onPause();
    }

    @Override
    public void onRefresh() {
        callApiGetPastMessages(lastChatId);

        swipe_container_for_chat.setRefreshing(true);
    }

    /**
     * Starts the chat from a whole order; the overload below starts it from explicit ids, matching
     * the two branches in onCreate.
     */
    public static void openActivity(Activity activity, MyOrder myOrder) {
        Intent intent = new Intent(activity, OneToOneChatActivity.class);
        intent.putExtra("data", myOrder);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }

    public static void openActivity(Activity activity, long friend_id, long order_id) {
        Intent intent = new Intent(activity, OneToOneChatActivity.class);
        intent.putExtra("friend_id", friend_id);
        intent.putExtra("order_id", order_id);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }

    @Override
    public void onResponse(int requestType, Object response, Exception error) {

        pendingRequestCount--;

        hideProgressIfIdle();

        if (response != null) {
            switch (requestType) {
                // The request type passed to execute() in callApiGetPastMessages.
                case WebConstants.GET_ALL_CHAT_MESSAGE:
                    onResponseGetAllMessage(response);
                    break;
                default:
                    return;
            }
        } else if (error != null) {
            onErrorResponse(error);
        } else {
            return;
        }

        swipe_container_for_chat.setRefreshing(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        callApiGetPastMessages(lastChatId);
    }

    private void setUpLayout() {


        setUpLayoutKeyboardMargin();
    }


    /**
     * Reads the count from the adapter, so bindAllChatMessages must have set one before this is
     * called.
     */
    private void scrollDown() {
        if (recyclerViewChatMessage.getAdapter().getItemCount() > 0) {
            recyclerViewChatMessage.scrollToPosition(0);
        }

    }

    /**
     * Builds the payload from the session user, friend_id, order_id and the text; if the shared
     * client is null or disconnected, nothing is emitted and the text stays in the field. Nothing
     * is added to chatMessages here.
     */
    private void sendNewMessage(String message) {

        JSONObject obj = new JSONObject();
        try {
            obj.put("user_id", SessionVariables.getInstance(getActivity()).getSesstionUserId());
            obj.put("receiver_id", friend_id);
            obj.put("order_id", order_id);
            obj.put("message", message);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (SocketConstants.socketIOClient != null && SocketConstants.socketIOClient.connected()) {
            // The input is cleared before the emit, only on the connected path.
            editMessage.setText("");
            SocketConstants.socketIOClient.emit("SendNewMessage", obj, null, new Ack() {
                @Override
                public void call(Object... args) {
                    Log.v(TAG, "connect_error " + args[0]);
                }
            });
        }

    }

    /**
     * Paging cursor shared by onResume, onRefresh, onResponseGetAllMessage, onEvent and onPause; 0
     * means nothing is loaded yet.
     */
    long lastChatId = 0;


    private void setUpLayoutKeyboardMargin() {

        // UNSPECIFIED specs let layoutKeyboard measure itself at its natural size without any
        // constraint from its parent.
        int wSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        layoutKeyboard.measure(wSpec, hSpec);


    }


    void hideProgressIfIdle() {
        // Uses <= rather than == so the dialog is still dismissed if the counter has dropped below
        // zero.
        if (pendingRequestCount <= 0) {
            ViewUtils.dismissProgressDialog();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context passes through LocaleHelper.onAttach before the activity uses it, so
        // later resource lookups go through the returned context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }


    private void setupFont() {
        SessionVariables sessionVariables = SessionVariables.getInstance((getActivity()));
        boolean isLang = sessionVariables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);

        String lang = sessionVariables.getStringData(SessionVariables.KEY_USER_LANGUAGE);

        // Reads the language from its own session keys rather than getUserLanguage, and applies
        // the Arabic font only when the selected flag is set and the stored value is "ar".
        if (isLang && lang.equals("ar")) {

            Typeface Arabicfont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_swissra_condensed_bold.ttf");
            txtToolbarTitle.setTypeface(Arabicfont);
        }
    }

}
