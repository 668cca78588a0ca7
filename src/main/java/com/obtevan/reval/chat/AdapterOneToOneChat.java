/*
 * Shows the messages of one conversation on two sides: messages whose sender is the session user
 * use the right-hand layout, and all others use the left-hand layout with the sender's picture.
 * getItemViewType decides the side, and onCreateViewHolder inflates the matching layout and
 * holder. onBindViewHolder casts the holder after asking getItemViewType again, so the two must
 * agree for every position. The language field is shared by all rows; it is set in the constructor
 * and overwritten each time a right-hand holder is created. The caller's ArrayList is held by
 * reference.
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
import com.obtevan.reval.model.ChatModel;
import com.obtevan.reval.model.MyOrder;
import com.obtevan.reval.ws.WebConstants;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.signature.ObjectKey;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class AdapterOneToOneChat extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private long userId = 0;
    /**
     * The two view type values must differ, because getItemViewType and onCreateViewHolder both
     * test against them.
     */
    private int ITEM_TYPE_LEFT_CHAT = 1;
    private int ITEM_TYPE_RIGHT_CHAT = 2;
    private ArrayList<ChatModel> arrayList;
    String language;

    public AdapterOneToOneChat(Context context, ArrayList<ChatModel> list) {
        this.context = context;
        this.arrayList = list;
        SessionVariables sessionVariables = SessionVariables.getInstance(context);
        // Read once; a message counts as the user's own only when its sender id equals this value.
        userId = sessionVariables.getSesstionUserId();
        language = sessionVariables.getUserLanguage();
    }

    /**
     * Takes a position in arrayList, which must be in range or ArrayList.remove throws, then
     * rebinds every row because all later positions shift down by one.
     */
    public void deleteRecord(int index) {
        arrayList.remove(index);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }


    @Override
    public int getItemViewType(int position) {
        ChatModel chatModel = arrayList.get(position);
        // For example, with a session user id of 7, a message sent by 7 is type 2 and goes right,
        // while one sent by 12 is type 1 and goes left.
        if (chatModel.getSender_id() == userId) {
            return ITEM_TYPE_RIGHT_CHAT;
        } else {
            return ITEM_TYPE_LEFT_CHAT;
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Any exception thrown while binding is printed and swallowed; views set before it keep
        // their new values, and the rest keep what the recycled row showed.
        try {

            ChatModel model = arrayList.get(position);

            String message;
            java.util.Date dateTime;


            // The view type is computed again from the same model, so the cast below matches the
            // holder that onCreateViewHolder built for this type.
            if (getItemViewType(position) == ITEM_TYPE_LEFT_CHAT) {

                ItemViewHolderLeft itemViewHolderLeft = (ItemViewHolderLeft) holder;


                itemViewHolderLeft.messageView.setText(model.getMessage());

                dateTime = DateUtils.UTCTOLocalDate(model.getCreated_at());
                String ageString = DateUtils.getTimeDuration(context, dateTime);
                StringTokenizer stringTokenizer = new StringTokenizer(ageString);
                int sizeOfString = stringTokenizer.countTokens();
                // Three age tokens A B C become "B C A" for "ar" and "A B C" otherwise, with A and
                // B passed through replaceArabicNumbers; two tokens or one are shown unchanged,
                // and any other count leaves the date text as it was.
                if (sizeOfString == 3) {
                    String first = stringTokenizer.nextToken();
                    first = SessionVariables.replaceArabicNumbers(first);
                    String second = stringTokenizer.nextToken();
                    second = SessionVariables.replaceArabicNumbers(second);
                    String third = stringTokenizer.nextToken();
                    // language is set in the constructor, and again whenever an ItemViewHolderRight
                    // is constructed.
                    if (language != null && language.equals("ar")) {
                        itemViewHolderLeft.dateTimeView.setText(second.concat(" " + third).concat(" " + first));
                    } else {
                        itemViewHolderLeft.dateTimeView.setText(first.concat(" " + second).concat(" " + third));
                    }
                } else if (sizeOfString == 2) {
                    String first = stringTokenizer.nextToken();
                    String second = stringTokenizer.nextToken();
                    message = first.concat(" " + second);
                    itemViewHolderLeft.dateTimeView.setText(message);
                } else if (sizeOfString == 1) {
                    String first = stringTokenizer.nextToken();
                    message = first;
                    itemViewHolderLeft.dateTimeView.setText(message);
                }

                // Only left rows show a picture, and a left row's sender is never the session
                // user, so this resolves to the sender's picture.
                String url = WebConstants.URL_IMAGE_PROFLE;
                if (model.getSender_id() == userId) {
                    url = url + model.getReceiver_pic();
                } else {
                    url = url + model.getSender_pic();
                }

                // created_at becomes part of Glide's cache key, so two messages from one sender
                // with different times are cached as separate entries.
                GlideApp.with(context)
                        .load(url)
                        .signature(new ObjectKey(model.getCreated_at()))
                        .transform(new CircleCrop())
                        .placeholder(R.drawable.icon_profile_placeholder)
                        .into(itemViewHolderLeft.userImage);
            } else {

                ItemViewHolderRight itemViewHolderRight = (ItemViewHolderRight) holder;


                itemViewHolderRight.messageView.setText(model.getMessage());


                dateTime = DateUtils.UTCTOLocalDate(model.getCreated_at());
                String ageString = DateUtils.getTimeDuration(context, dateTime);
                StringTokenizer stringTokenizer = new StringTokenizer(ageString);
                int sizeOfString = stringTokenizer.countTokens();
                // Same token handling as the left row; right rows have no picture, so nothing is
                // loaded for them.
                if (sizeOfString == 3) {
                    String first = stringTokenizer.nextToken();
                    first = SessionVariables.replaceArabicNumbers(first);
                    String second = stringTokenizer.nextToken();
                    second = SessionVariables.replaceArabicNumbers(second);
                    String third = stringTokenizer.nextToken();
                    // language was set in the constructor and again by the right-hand holder.
                    if (language.equals("ar")) {
                        itemViewHolderRight.dateTimeView.setText(second.concat(" " + third).concat(" " + first));
                    } else {
                        itemViewHolderRight.dateTimeView.setText(first.concat(" " + second).concat(" " + third));
                    }
                } else if (sizeOfString == 2) {
                    String first = stringTokenizer.nextToken();
                    String second = stringTokenizer.nextToken();
                    message = first.concat(" " + second);
                    itemViewHolderRight.dateTimeView.setText(message);
                } else if (sizeOfString == 1) {
                    String first = stringTokenizer.nextToken();
                    message = first;
                    itemViewHolderRight.dateTimeView.setText(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any view type other than ITEM_TYPE_LEFT_CHAT gets the right-hand layout.
        if (viewType == ITEM_TYPE_LEFT_CHAT) {
            View view = inflater.inflate(R.layout.cell_chat_friend, parent, false);
            return new ItemViewHolderLeft(view);
        } else {
            View view = inflater.inflate(R.layout.cell_chat_user, parent, false);
            return new ItemViewHolderRight(view);
        }
    }


    private class ItemViewHolderLeft extends RecyclerView.ViewHolder {

        private TextView messageView, dateTimeView;
        ImageView userImage;

        ItemViewHolderLeft(View itemView) {
            super(itemView);

            messageView = (TextView) itemView.findViewById(R.id.txtMsg);
            dateTimeView = (TextView) itemView.findViewById(R.id.txtDateTime);
            userImage = (ImageView) itemView.findViewById(R.id.imgUser);
        }
    }

    private class ItemViewHolderRight extends RecyclerView.ViewHolder {

        private TextView messageView, dateTimeView;

        ItemViewHolderRight(View itemView) {
            super(itemView);
            SessionVariables sessionVariables = SessionVariables.getInstance(context);
            // This writes the adapter's field, not a field of the holder, so it changes the
            // language used by every later bind, left or right.
            language = sessionVariables.getUserLanguage();
            messageView = (TextView) itemView.findViewById(R.id.txtMsg);
            dateTimeView = (TextView) itemView.findViewById(R.id.txtDateTime);

        }
    }


    public void updateRecord(int index, MyOrder updateData) {
        // Rebinds every row from arrayList as it now stands.
        notifyDataSetChanged();
    }
}
