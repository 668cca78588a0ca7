/*
 * Manages one socket.io client, shared by every activity that extends this class. Each onResume
 * replaces the client with a new connection and onDestroy closes it, and the client is kept in the
 * static SocketConstants field rather than in the activity. Incoming "ReceiveMessage" payloads are
 * handled on the main thread, where the id of the last message is saved in the session before the
 * JSON goes out over EventBus.
 */
package com.obtevan.reval.socket;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import com.obtevan.reval.base.BaseActivity;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.ws.WebConstants;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import io.socket.client.IO;
import io.socket.emitter.Emitter;

/**
 * Base of the chat screens. In onResume it connects SocketConstants.socketIOClient to SOCKET_URL
 * with the query user_id=<session user>, which registers the user with the server. The server
 * answers a "SendNewMessage" emit by sending "ReceiveMessage" to sender and receiver, whose one
 * argument is {"status":"success","data":[ChatModel...]}; that JSON is posted on the main thread
 * to EventBus as Bundle{bus_msg_type:"UpdateChat", bus_data:json}.
 */
public class SocketBaseActivity extends BaseActivity {

    public static final String EVENT_RECEIVE_MESSAGE = "ReceiveMessage";

    /**
     * Kept as a field so that off removes exactly the listener that on registered.
     */
    private final Emitter.Listener onReceiveMessage = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Events with no payload are dropped.
            if (args.length == 0 || args[0] == null)
                return;
            final String json = args[0].toString();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONArray data = new JSONObject(json).optJSONArray("data");
                        // The id of the last array element is saved as KEY_CHAT_LAST_ID, and
                        // optLong gives 0 when that element has none; data [{id:5},{id:9}] stores
                        // 9.
                        if (data != null && data.length() > 0)
                            SessionVariables.getInstance(SocketBaseActivity.this).putLongData(SessionVariables.KEY_CHAT_LAST_ID,
                                    data.getJSONObject(data.length() - 1).optLong("id"));
                    } catch (Exception e) {
                        // A parse error still posts the bundle, so subscribers receive the raw
                        // text either way.
                        e.printStackTrace();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putCharSequence("bus_msg_type", "UpdateChat");
                    bundle.putCharSequence("bus_data", json);
                    EventBus.getDefault().post(bundle);
                }
            });
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Because each resume reconnects, a connection left open while the screen was paused is
        // replaced, not doubled.
        socketConnect();
    }

    @Override
    protected void onDestroy() {
        // The socket is closed only here, not in onPause, so it stays open while the screen is in
        // the background.
        socketDisconnect();
        super.onDestroy();
    }

    private void socketConnect() {
        // Any previous client is closed first, including one opened by another activity, so only
        // one connection exists.
        socketDisconnect();
        try {
            IO.Options options = new IO.Options();
            // forceNew makes a new manager each time, so the current user_id query is always sent.
            options.forceNew = true;
            options.query = "user_id=" + SessionVariables.getInstance(this).getSesstionUserId();
            SocketConstants.socketIOClient = IO.socket(WebConstants.SOCKET_URL, options);
            SocketConstants.socketIOClient.on(EVENT_RECEIVE_MESSAGE, onReceiveMessage);
            SocketConstants.socketIOClient.connect();
        } catch (Exception e) {
            // A failure here is only logged and leaves the shared field null.
            e.printStackTrace();
        }
    }

    public void socketDisconnect() {
        if (SocketConstants.socketIOClient != null) {
            SocketConstants.socketIOClient.off(EVENT_RECEIVE_MESSAGE, onReceiveMessage);
            SocketConstants.socketIOClient.disconnect();
            // Cleared so the next connect or disconnect sees no stale client.
            SocketConstants.socketIOClient = null;
        }
    }

    /**
     * True unless a foreground process of the system lists this app's package.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Any package in the process's pkgList counts, not only the process name; a null
                // process list gives true.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.pkgList != null) {
                    for (String pkg : process.pkgList) {
                        if (pkg.equals(context.getPackageName()))
                            return false;
                    }
                }
            }
        }
        return true;
    }
}
