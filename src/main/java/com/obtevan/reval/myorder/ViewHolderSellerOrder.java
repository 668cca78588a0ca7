/*
 * Binds one order row in the seller's order lists. The adapter builds the holder with the list's
 * pending flag and a callback, then calls bind for each order it shows. bind fills the text,
 * image, badge, delivery and verification views, splits the buyer's phone number into the
 * phonePrefix and phoneSuffix fields, and attaches click listeners that all route through onClick.
 * onClick passes chat, accept, reject, location and whole-row taps to OrderListCallBack with the
 * current adapter position. It handles the contact button itself by opening the dialer with the
 * number that the last bind stored.
 */
package com.obtevan.reval.myorder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.DateUtils;
import com.obtevan.reval.helper.GlideApp;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.interfaces.OrderListCallBack;
import com.obtevan.reval.model.MyOrder;
import com.obtevan.reval.ws.WebConstants;
import com.bumptech.glide.signature.ObjectKey;

import java.util.StringTokenizer;

public class ViewHolderSellerOrder extends RecyclerView.ViewHolder {

    private TextView badgeOrder,txtOrderDeliveryType, btnChat, txtOrderNumber, txtVerification;
    private TextView txtItemName, txtOrderDate, txtPrice, txtQty, btnLocation, btnContactNumber;
    private TextView txtAddress, btnAccept, btnReject;
    private ImageView imgOrderItem,imgLocation,imgChat;
    private Context context;
    /**
     * Set once at construction. It decides which buttons the row shows and whether bind attaches
     * accept and reject listeners.
     */
    private boolean isPendingOrder;
    private OrderListCallBack callBack;
    private View view;
    /**
     * phonePrefix and phoneSuffix hold the last bound number, split after its second character.
     * onClick reads them, so bind must run before the contact button can dial.
     */
    private String phonePrefix = null;
    private String phoneSuffix = null;
    /**
     * countryCode is set once a non-null number is bound and is never cleared afterwards.
     * closeBracket closes the bracket that countryCode opens at its end.
     */
    private String countryCode,closeBracket;
    private String selectedLanguage;

    /**
     * Setup that depends only on the list type and the user's language runs here once. Everything
     * that varies per order is left to bind.
     */
    ViewHolderSellerOrder(View itemView, Context context, boolean isPendingOrder, OrderListCallBack callBack) {
        super(itemView);
        this.context = context;
        this.isPendingOrder = isPendingOrder;
        this.callBack = callBack;
        view = itemView;

        imgOrderItem = itemView.findViewById(R.id.imgOrderItem);
        imgChat = itemView.findViewById(R.id.imgChat);
        txtItemName = itemView.findViewById(R.id.txtItemName);
        txtPrice = itemView.findViewById(R.id.txtPrice);
        txtOrderDate = itemView.findViewById(R.id.txtOrderDate);
        txtQty = itemView.findViewById(R.id.txtQty);
        txtAddress = itemView.findViewById(R.id.txtDistance);
        btnAccept = itemView.findViewById(R.id.btnAccept);
        btnReject = itemView.findViewById(R.id.btnReject);
        badgeOrder = itemView.findViewById(R.id.badgeOrder);
        txtOrderDeliveryType = itemView.findViewById(R.id.txtOrderDeliveryType);
        btnChat = itemView.findViewById(R.id.btnChat);
        txtOrderNumber = itemView.findViewById(R.id.txtOrderNumber);
        txtVerification = itemView.findViewById(R.id.txtVerification);
        btnLocation = itemView.findViewById(R.id.btnLocation);
        imgLocation = itemView.findViewById(R.id.imgLocation);
        btnContactNumber = itemView.findViewById(R.id.btnContactNo);


            txtItemName.setGravity(SessionVariables.getGravity(context));

        // Pending lists make the badge visible at first, and bind then hides or fills it from the
        // unread count. Other lists never show accept or reject.
        if (isPendingOrder) {
            badgeOrder.setVisibility(View.VISIBLE);
        } else {
            btnAccept.setVisibility(View.GONE);
            btnReject.setVisibility(View.GONE);
        }
        txtQty.setVisibility(View.GONE);
        imgChat.setVisibility(View.GONE);

        // The item name follows the session gravity in every language, while the date text does so
        // only in an Arabic session.
        selectedLanguage = SessionVariables.getInstance(context).getUserLanguage();
        if (selectedLanguage.equals("ar")) {
            txtOrderDate.setGravity(SessionVariables.getGravity(context));
        }
        setupFont();
    }

    /**
     * The Arabic font is applied only when the user explicitly chose a language and that language
     * is Arabic. Otherwise the views keep their layout fonts. The asset is loaded again for every
     * holder.
     */
    private void setupFont(){
        SessionVariables sessionVariables = SessionVariables.getInstance(context);
        boolean isUserLanguageSelected = sessionVariables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
                String selectedLanguage = sessionVariables.getStringData(SessionVariables.KEY_USER_LANGUAGE);

        if (isUserLanguageSelected && selectedLanguage.equals("ar")) {
            Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/arbfonts_swissra_medium.ttf");
            txtItemName.setTypeface(myTypeface);
            txtOrderDeliveryType.setTypeface(myTypeface);
            btnChat.setTypeface(myTypeface);
            btnLocation.setTypeface(myTypeface);

        }

    }
    public void bind(MyOrder myOrder) {
        txtOrderNumber.setText(myOrder.getOrder_number());
        // The Glide signature is the order's creation time, so images for orders created at
        // different times get separate cache entries even when their paths are the same.
        String imgPath = WebConstants.URL_IMAGE_PROFLE + myOrder.getMain_image();
        GlideApp.with(context).load(imgPath).signature(new ObjectKey(myOrder.getCreated_at())).placeholder(new ColorDrawable(Color.TRANSPARENT)).into(imgOrderItem);

        txtItemName.setText(myOrder.getUsername());
        txtPrice.setText(String.format(context.getString(R.string.product_price),
                SessionVariables.replaceArabicNumbers(myOrder.getTotal_price())));

        // Reset on every bind, with or without a number, so a recycled holder neither shows nor
        // dials the number of the previous row.
        phonePrefix = null;
        phoneSuffix = null;
        btnContactNumber.setText("");
        //format the phone number as country code, first two digits in brackets, then the rest
        if (myOrder.getPhone_number() != null) {
            countryCode = "+971(";
            // Example: "501234567" gives prefix "50" and suffix "1234567", shown as the fixed
            // country code, then "50", ")" and "1234567". A one-character number fills only the
            // prefix.
            char[] phonenodata = myOrder.getPhone_number().toCharArray();
            int length = phonenodata.length;

            // The loop breaks after index 1, so the prefix holds at most the first two characters.
            for (int ii = 0; ii < length; ii++) {
                if (ii == 0) {
                    phonePrefix = String.valueOf(phonenodata[ii]);
                } else {
                    phonePrefix = phonePrefix + phonenodata[ii];
                }

                if (ii == 1) {
                    break;
                }

            }
            closeBracket = ")";
            // Every character from index 2 onward is appended to the suffix.
            for (int i = 2; i < length; i++) {
                if (i == 2) {
                    phoneSuffix = String.valueOf(phonenodata[i]);
                } else {
                    phoneSuffix = phoneSuffix + phonenodata[i];
                }

            }
            // A number shorter than three characters leaves phoneSuffix null, so the text stays
            // empty.
            if (phonePrefix != null && phoneSuffix != null) {

                btnContactNumber.setText(countryCode.concat(phonePrefix).concat(closeBracket).concat(phoneSuffix));
            }

        }

        // The creation time is converted from UTC to local time, formatted as a 12-hour date, and
        // given Western digits before it is split.
        String deliveryDate = SessionVariables.replaceArabicNumbers(DateUtils.display12hrDate(DateUtils.UTCTOLocal(myOrder.getCreated_at())));

        String apop = null;

        //split into date, time and am/pm marker
        StringTokenizer tokens = new StringTokenizer(deliveryDate);
        // The formatted string must contain at least three whitespace-separated tokens, because
        // nextToken throws NoSuchElementException when one is missing. Any token after the third
        // is dropped.
        String dateData = tokens.nextToken();
        String timeData = tokens.nextToken();
        String amPmData = tokens.nextToken();

        //replace arabic am/pm markers with AM/PM


        if (amPmData.equals("ص")) {
            // Reached only when the whole token equals the Arabic morning marker. A marker that
            // matches neither branch is displayed unchanged.
            apop = "AM";
            amPmData = amPmData.replace("ص", apop);
        } else if (amPmData.equals("م")) {
            apop = "PM";
            amPmData = amPmData.replace("م", apop);

        }
        // The tokens are rejoined with single spaces, so any extra spacing in the formatted date
        // collapses.
        txtOrderDate.setText(dateData.concat(" " + timeData).concat(" " + amPmData));

        txtQty.setText(String.format(context.getString(R.string.order_quantity),
                myOrder.getQuantity()));
        // Pickup orders show a fixed seller message instead of an address and hide the location
        // controls. Delivery orders show the pickup address and format its extra info in when
        // getPickup_address_info is not empty; that value must be non-null, since isEmpty is
        // called on it directly.
        if (myOrder.getDelivery_method() == AppConstants.DELIVERY_METHOD_PICKUP) {
            txtOrderDeliveryType.setText(context.getString(R.string.pickup));
            txtAddress.setText(context.getString(R.string.str_seller_pickup_order_msg));
            btnLocation.setVisibility(View.GONE);
            imgLocation.setVisibility(View.GONE);
        } else {
            txtOrderDeliveryType.setText(context.getString(R.string.delivery));
            btnLocation.setVisibility(View.VISIBLE);
            imgLocation.setVisibility(View.VISIBLE);
            if (myOrder.getPickup_address_info().isEmpty())
                txtAddress.setText(myOrder.getPickup_address());
            else
                txtAddress.setText(String.format(context.getString(R.string.str_format_address_order),
                        myOrder.getPickup_address(), myOrder.getPickup_address_info()));
        }
        // A zero count hides the badge, even on pending lists where the constructor made it
        // visible. This clears a count left from an earlier order on a recycled holder.
        int unreadMsgCount = myOrder.getUnread_msg_count();
        if (unreadMsgCount == 0) {
            badgeOrder.setVisibility(View.GONE);
        } else {
            badgeOrder.setVisibility(View.VISIBLE);
            badgeOrder.setText(String.valueOf(unreadMsgCount));
        }


        // btnReject is hidden first and shown again only for orders awaiting approval, so a
        // recycled row does not keep a reject button from an earlier status. Example:
        // ORDER_STATUS_CHEF_ACCEPTED shows chat and a start-packing accept button without reject,
        // while cancelled or rejected orders hide chat.
        if (isPendingOrder) {
            btnChat.setVisibility(View.VISIBLE);
            int status = myOrder.getStatus();
            btnReject.setVisibility(View.GONE);
            if (status == AppConstants.ORDER_STATUS_PENDING_CHEF_APPROVAL) {
                btnReject.setVisibility(View.VISIBLE);
                btnAccept.setText(context.getString(R.string.accept));
            } else if (status == AppConstants.ORDER_STATUS_CHEF_ACCEPTED) {
                btnAccept.setText(context.getString(R.string.start_packing));
            } else if (status == AppConstants.ORDER_STATUS_PROCESSING) {
                btnAccept.setText(context.getString(R.string.finish_packing));
            } else if (status == AppConstants.ORDER_STATUS_FINISHED_COOKING) {
                btnAccept.setText(context.getString(R.string.deliver));
            } else if (status == AppConstants.ORDER_STATUS_CANCELLED_CUSTOMER || status == AppConstants.ORDER_STATUS_REJECTED_BY_CHEF) {
                btnChat.setVisibility(View.GONE);
            }
        } else {
            btnChat.setVisibility(View.VISIBLE);
        }

        if (myOrder.getIs_verify_email() == 1) {
            txtVerification.setText(context.getString(R.string.verified));
            txtVerification.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
        } else {
            txtVerification.setText(context.getString(R.string.not_verified));
            txtVerification.setTextColor(ContextCompat.getColor(context, R.color.colorGrey));
        }

        // The listeners are replaced on each bind, so every lambda captures the order bound now
        // rather than one from an earlier position.
        if (isPendingOrder) {
            btnAccept.setOnClickListener(view -> onClick(view, myOrder));
            btnReject.setOnClickListener(view -> onClick(view, myOrder));
        }
        btnChat.setOnClickListener(view -> onClick(view, myOrder));
        btnContactNumber.setOnClickListener(view -> onClick(view, myOrder));
        // The location tap is forwarded only for home delivery. Pickup rows hide this button
        // anyway.
        btnLocation.setOnClickListener(view -> {
            if (myOrder.getDelivery_method() == AppConstants.DELIVERY_METHOD_HOME_DELIVERY) {
                onClick(view, myOrder);
            }
        });
        // A tap on the row outside the buttons falls to the default branch of onClick and opens
        // the order view.
        view.setOnClickListener(view -> onClick(view, myOrder));
    }

    /**
     * Picks the action by the tapped view's id. getAdapterPosition is read at tap time, so the
     * callback gets the row's current position rather than its position at bind time.
     */
    public void onClick(View view, MyOrder myOrder) {
        switch (view.getId()) {
            case R.id.btnChat:
            case R.id.imgChat:
                callBack.onChat(myOrder, getAdapterPosition());
                break;
            case R.id.btnAccept:
                callBack.onAccept(myOrder, getAdapterPosition());
                break;
            case R.id.btnReject:
                callBack.onReject(myOrder, getAdapterPosition());
                break;
            case R.id.btnLocation:
            case R.id.imgLocation:
                // The true flag is passed for every location tap.
                callBack.onShare(myOrder, getAdapterPosition(), true);
                break;
            case R.id.btnContactNo:
                // only dial when a complete phone number was formatted
                if (countryCode != null && phonePrefix != null && phoneSuffix != null) {
                    // ACTION_DIAL only fills in the dialer and does not place the call. The number
                    // is passed with the bracket characters exactly as bind formatted it.
                    Intent phone_intent = new Intent(Intent.ACTION_DIAL);
                    phone_intent.setData(Uri.parse("tel:" + countryCode.concat(phonePrefix).concat(closeBracket).concat(phoneSuffix)));
                    context.startActivity(phone_intent);
                }
                break;

            default:
                callBack.onView(myOrder, getAdapterPosition());
                break;
        }
    }

}
