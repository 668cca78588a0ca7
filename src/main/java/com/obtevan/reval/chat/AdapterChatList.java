/*
 * Fills each row of a chat list from a shared ArrayList of ChatModel, showing the other party of
 * each conversation rather than the logged-in user. The session user id is read once in the
 * constructor and compared with each model's sender id to pick the name and the profile picture. A
 * tap on a row goes through MyViewHolder to the DefaultListCallBack, with the tapped model and its
 * position. The list object is held, not copied, so its owner changes it and then calls
 * notifyDataSetChanged.
 */
package com.obtevan.reval.chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.helper.DateUtils;
import com.obtevan.reval.helper.GlideApp;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.interfaces.DefaultListCallBack;
import com.obtevan.reval.model.ChatModel;
import com.obtevan.reval.ws.WebConstants;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.signature.ObjectKey;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class AdapterChatList extends RecyclerView.Adapter<AdapterChatList.MyViewHolder> {

    private Context context;
    private long userId;
    private ArrayList<ChatModel> arrayList;
    private DefaultListCallBack callBack;
    String language;


    public AdapterChatList(Context context, ArrayList<ChatModel> list, DefaultListCallBack callBack) {
        this.context = context;
        this.arrayList = list;
        this.callBack = callBack;
        SessionVariables sessionVariables = SessionVariables.getInstance(context);
        // Cached for the adapter's lifetime; every bind compares sender ids against this value.
        userId = sessionVariables.getSesstionUserId();
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Read again on every bind, so a language change in the session shows up the next time a
        // row is bound.
        language = SessionVariables.getInstance(context).getUserLanguage();

        ChatModel model = arrayList.get(position);

        String url = WebConstants.URL_IMAGE_PROFLE;
        // When the current user sent the message, the other party is the receiver, otherwise the
        // sender; the name below follows the same rule.
        if (model.getSender_id() == userId) {
            url = url + model.getReceiver_pic();
        } else {
            url = url + model.getSender_pic();
        }

        // The signature adds created_at to Glide's cache key, so when a row's created_at changes
        // the picture is fetched again instead of being served from cache.
        GlideApp.with(context)
                .load(url)
                .signature(new ObjectKey(model.getCreated_at()))
                .transform(new CircleCrop())
                .placeholder(R.drawable.icon_profile_placeholder)
                .into(holder.userImage);

        String message = "";
        if (model.getSender_id() == userId) {
            message = model.getReceiver_name();
        } else {
            message = model.getSender_name();
        }
        holder.nameView.setText(message);

        holder.messageView.setText(model.getMessage());

        java.util.Date dateTime = DateUtils.UTCTOLocalDate(model.getCreated_at());
        String ageString = DateUtils.getTimeDuration(context, dateTime);
        StringTokenizer stringTokenizer = new StringTokenizer(ageString);
        int sizeOfString = stringTokenizer.countTokens();
        // The age text is split on whitespace. With three tokens A B C, the first two pass through
        // replaceArabicNumbers, and "ar" shows "B C A" while other languages show "A B C". Two
        // tokens or one are shown unchanged; any other count leaves the recycled view's earlier
        // text in place.
        if (sizeOfString == 3) {
            String first = stringTokenizer.nextToken();
            first = SessionVariables.replaceArabicNumbers(first);
            String second = stringTokenizer.nextToken();
            second = SessionVariables.replaceArabicNumbers(second);
            String third = stringTokenizer.nextToken();
            if (language.equals("ar")) {
                holder.dateView.setText(second.concat(" " + third).concat(" " + first));
            } else {
                holder.dateView.setText(first.concat(" " + second).concat(" " + third));
            }
        } else if (sizeOfString == 2) {
            String first = stringTokenizer.nextToken();
            String second = stringTokenizer.nextToken();
            message = first.concat(" " + second);
            holder.dateView.setText(message);
        } else if (sizeOfString == 1) {
            String first = stringTokenizer.nextToken();
            message = first;
            holder.dateView.setText(message);
        }


        // A count of zero or less hides the badge, so a recycled row does not keep an earlier
        // count.
        if (model.getUnread_msg_count() > 0) {
            holder.countView.setVisibility(View.VISIBLE);
            holder.countView.setText(String.valueOf(model.getUnread_msg_count()));
        } else {
            holder.countView.setVisibility(View.GONE);
        }

        // The order number must be non-null; an empty one hides the label, otherwise "42" is shown
        // as "# 42".
        if (!model.getOrder_number().isEmpty()) {
            holder.orderNumberView.setVisibility(View.VISIBLE);
            holder.orderNumberView.setText(String.format("# %s", model.getOrder_number()));
        } else {
            holder.orderNumberView.setVisibility(View.GONE);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_chat_item, parent, false);
        // create ViewHolder
        MyViewHolder viewHolder = new MyViewHolder(itemLayoutView);

        return viewHolder;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView userImage;
        TextView dateView, nameView, countView, orderNumberView, messageView;

        private MyViewHolder(View itemView) {
            super(itemView);

            userImage = (ImageView) itemView.findViewById(R.id.imgUser);
            dateView = (TextView) itemView.findViewById(R.id.txtDate);
            nameView = (TextView) itemView.findViewById(R.id.txtName);
            countView = (TextView) itemView.findViewById(R.id.txtCount);
            orderNumberView = (TextView) itemView.findViewById(R.id.txtOrderNumber);
            messageView = (TextView) itemView.findViewById(R.id.txtMessage);

            // The whole row is the click target, and onClick below handles it for every row.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            }
            // A row that is being removed or not yet laid out again has no position.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // When ChatFragment is the callback, its onView takes this model to open the chat with
            // the other party.
            callBack.onView(arrayList.get(getAdapterPosition()), getAdapterPosition());
        }
    }
}
