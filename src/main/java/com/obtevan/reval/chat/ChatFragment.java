/*
 * Loads the session user's conversations from the web service and shows them through
 * AdapterChatList, or shows an empty message when there are none. onViewCreated resets the views
 * and the list, and each onResume starts a GET_ALL_CHAT request. The answer comes back through
 * onResponse, refills chatList in place and calls bindChatList. pendingRequests counts requests in
 * flight, so the progress dialog is dismissed only once all of them have answered. Tapping a row
 * comes back through onView, which opens the one-to-one chat with the other party of that
 * conversation.
 */
package com.obtevan.reval.chat;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.interfaces.DefaultListCallBack;
import com.obtevan.reval.model.ChatModel;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.ChatRequest;
import com.obtevan.reval.ws.responses.ResponseParent;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class ChatFragment extends Fragment implements DefaultListCallBack, WebserviceWrapper.WebserviceResponse {

    View rootView;
    private final String TAG = ChatFragment.class.getSimpleName();
    RecyclerView recyclerView;
    ArrayList<ChatModel> chatList;
    AdapterChatList adapter;
    TextView emptyMsgView;
    ProgressBar progressBar;
    /**
     * Raised before each request and lowered on each response or when a request fails to start;
     * dismissProgressIfIdle reads it.
     */
    int pendingRequests = 0;

    /**
     * The adapter is created on the first bind of each view only. Later binds just notify, which
     * works because the adapter holds this same chatList object. chatList must be changed in place
     * and not replaced while that adapter lives.
     */
    private void bindChatList() {
        // Runs first so that the list or the empty message is visible whether or not the adapter
        // is new.
        showEmptyView();
        if (adapter == null) {
            adapter = new AdapterChatList(getActivity(), chatList, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void callApiGetChatList() {
        // With no connection only a toast is shown; no request starts, the counter is unchanged
        // and the progress bar stays as it was.
        if (Utility.isConnected(getActivity())) {
            try {
                pendingRequests++;
                progressBar.setVisibility(View.VISIBLE);

                SessionVariables sessionVariables = SessionVariables.getInstance(getActivity());
                ChatRequest chatRequest = new ChatRequest(getActivity());
                chatRequest.setUser_id(sessionVariables.getSesstionUserId());

                WebserviceWrapper webserviceWrapper = new WebserviceWrapper(getActivity(), chatRequest, this, true);
                // The task code must match the case handled in onResponse.
                webserviceWrapper.new WebserviceCaller().execute(WebConstants.GET_ALL_CHAT);
            } catch (Exception e) {
                // Balances the increment above when building or starting the request throws, so a
                // failed start does not keep the dialog open.
                pendingRequests--;
                dismissProgressIfIdle();
            }
        } else {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
        }
    }

    private void initValues() {

        progressBar = (ProgressBar) rootView.findViewById(R.id.actChatFragmentProgressBar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerListChat);
        emptyMsgView = (TextView) rootView.findViewById(R.id.txtEmptyMsg);
        // chatList is created in onViewCreated. onResume runs after it, so the first load always
        // finds the list. A recreated view gets a new adapter on that list at its first bind.
        chatList = new ArrayList<>();
        adapter = null;
    }

    public static ChatFragment newInstance() {
        return new ChatFragment();
    }

    private void onErrorResponse(Exception error) {

        progressBar.setVisibility(View.GONE);
        // Only unknown host and timeout errors get a toast; other errors just hide the bar.
        if (error instanceof UnknownHostException) {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
        } else if (error instanceof SocketTimeoutException) {
            ViewUtils.showToast(getActivity(), getString(R.string.timeout));
        }
    }

    private void onResponseGetAllChat(Object objResponse) {

        if (objResponse != null) {
            try {

                ResponseParent responseParent = (ResponseParent) objResponse;
                // A FAILED status leaves chatList as it was; in either case, and after a failed
                // cast too, the finally block rebinds.
                if (responseParent.getStatus() == WebConstants.ResponseStatus.FAILED) {

                } else {
                    // For example, a response with three conversations leaves exactly those three
                    // in the list, whatever it held before.
                    chatList.clear();
                    chatList.addAll(responseParent.getChatMessages());
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                bindChatList();
            }
        } else {
            bindChatList();
        }
    }

    private void setupFont() {
        SessionVariables prefData = SessionVariables.getInstance(getActivity());
        boolean isLanguageChange = prefData.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
        String sessionLang = prefData.getStringData(SessionVariables.KEY_USER_LANGUAGE);
        // The Arabic font is set only when a language was chosen and that language is "ar";
        // sessionLang must be non-null whenever the flag is set.
        if (isLanguageChange) {
            if (sessionLang.equals("ar")) {

                Typeface AR_FONT = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_swissra_medium.ttf");

                emptyMsgView.setTypeface(AR_FONT);

            }
        }
    }

    private void showEmptyView() {
        if (chatList.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyMsgView.setVisibility(View.VISIBLE);
            // Called on each bind, so the font is applied again every time the list turns out
            // empty.
            setupFont();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyMsgView.setVisibility(View.GONE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView = inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onDelete(Object object, int index) {

    }

    @Override
    public void onResponse(int taskCode, Object response, Exception error) {
        // Decremented before dispatch, for success and failure alike, so each response settles
        // exactly one increment.
        pendingRequests--;
        dismissProgressIfIdle();
        if (response != null) {
            switch (taskCode) {
                case WebConstants.GET_ALL_CHAT:
                    // The bar is hidden here only for a successful chat list. The error path hides
                    // it in onErrorResponse.
                    progressBar.setVisibility(View.GONE);
                    onResponseGetAllChat(response);
                    break;
            }
        } else {
            // A null response with a null error only settles the counter; nothing else changes on
            // screen.
            if (error != null) {
                onErrorResponse(error);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning from a conversation reloads the list and its unread
        // counts.
        callApiGetChatList();
    }

    @Override
    public void onView(Object object, int index) {
        ChatModel selectedChat = (ChatModel) object;
        long userId = SessionVariables.getInstance(getActivity()).getSesstionUserId();
        long friendId;
        long orderId = selectedChat.getOrder_id();

        //Do not get confused in sender and receiver relationship.
        if (userId == selectedChat.getSender_id()) {
            friendId = selectedChat.getReceiver_id();
        } else {
            friendId = selectedChat.getSender_id();
        }
        // friendId is whichever side of the message is not the session user, and orderId ties the
        // opened chat to that conversation's order.
        OneToOneChatActivity.openActivity(getActivity(), friendId, orderId);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initValues();
    }

    /** Dismiss progress dialog if no pending requests remain */
    void dismissProgressIfIdle() {
        // A count below zero also counts as idle, so extra responses cannot keep the dialog open.
        if (pendingRequests <= 0) ViewUtils.dismissProgressDialog();
    }
}
