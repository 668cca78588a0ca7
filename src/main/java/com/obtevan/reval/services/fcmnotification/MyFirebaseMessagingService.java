/*
 * Turns Firebase data messages into local notifications and in-app broadcasts. onMessageReceived
 * passes a non-empty data map to sendNotification, which stops unless the session holds a user id
 * above zero. A "data" entry is read as a message with badge, user and order ids that opens
 * DashboardActivity. Otherwise a "payload" entry is read as an order status change for
 * DashboardActivity or a dish update for ProductDetailActivity. When an intent is built and marked
 * for showing, ViewUtils posts a notification and the intent's extras may be rebroadcast as
 * "unique_name".
 */
package com.obtevan.reval.services.fcmnotification;

import android.content.Intent;

import com.obtevan.reval.DashboardActivity;
import com.obtevan.reval.R;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.model.MyOrder;
import com.obtevan.reval.product.ProductDetailActivity;
import com.obtevan.reval.socket.SocketBaseActivity;
import com.obtevan.reval.ws.helper.AsyncMultipartCall;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if (remoteMessage.getData().size() > 0) {
            sendNotification(data);
        }
    }

    private void sendBroadcastFromPush(Intent intent) {
        Intent iin = new Intent("unique_name");
        if (intent.getExtras() != null)
            iin.putExtras(intent.getExtras());
        sendBroadcast(iin);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param data
     */
    private void sendNotification(Map<String, String> data) {
        long when = System.currentTimeMillis();
        try {
            SessionVariables sv = SessionVariables.getInstance(this);
            // A session user id of zero or less drops the push before any parsing.
            if (sv.getSesstionUserId() <= 0)
                return;
            Intent intent = null;
            String msg = "";
            boolean showMsg = false;

            String dataPayload = data.get("data");
            // Here message, badge, user_id and order_id are all required; a missing key makes
            // JSONObject throw, and the outer catch drops the whole push.
            if (dataPayload != null && !dataPayload.isEmpty()) {
                JSONObject jsonObject = new JSONObject(dataPayload);
                msg = jsonObject.getString("message");
                int badge = jsonObject.getInt("badge");
                long user_id = jsonObject.getLong("user_id");
                long order_id = jsonObject.getLong("order_id");
                // The badge count is stored in the session and applied to the launcher icon before
                // the notification intent is built.
                SessionVariables.getInstance(this).putIntegerData(SessionVariables.KEY_BADGE, badge);
                showBadge(badge);
                intent = new Intent(this, DashboardActivity.class);
                showMsg = true;
                intent.putExtra("push_message", "Message");
                intent.putExtra("friend_id", user_id);
                intent.putExtra("order_id", order_id);
            } else {

                String payload = data.get("payload");
                JSONObject jsonObject = new JSONObject(payload);
                if (jsonObject.has("orderStatus")) {
                    int order_id = jsonObject.getInt("order_id");
                    int orderStatus = jsonObject.getInt("orderStatus");
                    msg = jsonObject.getString("notification_message");
                    intent = new Intent(this, DashboardActivity.class);
                    MyOrder order = null;
                    // The cases fall through. PENDING_CHEF_APPROVAL parses order_details, then
                    // adds cancel_reason, then reaches the shared block. REJECTED_BY_CHEF adds
                    // cancel_reason and then reaches it. The remaining listed statuses run only
                    // the shared block that sets the order extras.
                    switch (orderStatus) {
                        case AppConstants.ORDER_STATUS_PENDING_CHEF_APPROVAL:
                            String od = jsonObject.optString("order_details");
                            if (od != null && !od.isEmpty()) {
                                try {
                                    order = AsyncMultipartCall.getMapper().readValue(od, MyOrder.class);
                                } catch (IOException e) {
                                    // The notification is still shown, without the order.
                                    e.printStackTrace();
                                }
                            }
                        case AppConstants.ORDER_STATUS_REJECTED_BY_CHEF:
                            String reason = jsonObject.optString("reason");
                            // With this check, cancel_reason is always put, as an empty string
                            // when the key is missing.
                            if (reason == null)
                                reason = "";
                            intent.putExtra("cancel_reason", reason);
                        case AppConstants.ORDER_STATUS_CHEF_ACCEPTED:
                        case AppConstants.ORDER_STATUS_PROCESSING:
                        case AppConstants.ORDER_STATUS_FINISHED_COOKING:
                        case AppConstants.ORDER_STATUS_CANCELLED_CUSTOMER:
                        case AppConstants.ORDER_STATUS_DELIVERED:
                        case AppConstants.ORDER_STATUS_ACCEPTED_DRIVER:
                        case AppConstants.ORDER_STATUS_PICKED_UP_DRIVER:
                            showMsg = true;
                            intent.putExtra("push_message", "order");
                            if (order != null)
                                intent.putExtra("data", order);
                            intent.putExtra("ordertype", orderStatus);
                            intent.putExtra("orderId", order_id);
                            break;
                        // An unlisted status builds the intent but leaves showMsg false, so
                        // nothing is shown or broadcast.
                        default:
                            showMsg = false;
                            break;
                    }
                } else if (jsonObject.has("dish_id")) {
                    msg = jsonObject.getString("notification_message");
                    long dish_id = jsonObject.getLong("dish_id");
                    intent = new Intent(this, ProductDetailActivity.class);
                    showMsg = true;
                    intent.putExtra("dish_id", dish_id);
                }
            }

            if (intent != null && showMsg) {
                // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity on
                // the stack and delivers the intent to it, rather than stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ViewUtils.showNotification(this, getResources().getString(R.string.app_name), msg, intent, when);

                // The two checks are independent: each one that passes sends its own "unique_name"
                // broadcast carrying the intent's extras.
                if (Utility.fun_checkIfAppInForeground(this)) {
                    sendBroadcastFromPush(intent);
                }
                if (SocketBaseActivity.isAppIsInBackground(this)) {
                    sendBroadcastFromPush(intent);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * ShortcutBadger sets the launcher icon count to this value; the caller has already stored the
     * same value in the session.
     */
    private void showBadge(int badge) {
        ShortcutBadger.applyCount(this, badge);
    }


}
