/*
 * Renders one row of the customer's order list and sends its taps back through a callback. The
 * constructor fixes the buttons for a pending or a past-order list and sizes the status image.
 * Each bind fills the row for one order and rewires every listener, so the listeners capture that
 * order. Bind also leaves the split phone number in fields that onClick reads later to build the
 * dial string. onClick dispatches by view id to the callback with the adapter position, or opens
 * the dialer.
 */
package com.obtevan.reval.myorder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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

public class ViewHolderCustomerOrder extends RecyclerView.ViewHolder {
  private View view;
  private Context context;
  /**
   * Fixed for the holder's lifetime. It picks the buttons set up in the constructor and the status
   * branch bind takes, whatever order is bound.
   */
  private boolean isPendingOrder;
  private OrderListCallBack callBack;
  private ImageView imgOrderItem;
  private TextView txtItemName, txtPrice, txtOrderDate, txtQty, txtAddress, btnOrderStatus,
      btnCancelOrder, txtCancelOrder, txtCancelOrderReason, badgeOrder;
  private TextView btnOrderAgain, btnChat, btnLocation, txtOrderNumber, btnContactNumber;
  private ImageView imgLocation, imgChat;
  /**
   * Written by bind and read by onClick. Only phonePrefix and phoneSuffix are reset on each bind;
   * countryCode and closeBracket stay set once any row with a number was bound.
   */
  private String selectedLanguage, countryCode, phoneSuffix = null, phonePrefix = null, closeBracket;
  private TextView txtOrderDeliveryType;

  /**
   * height and width become the status image's layout size in pixels; they are applied once here,
   * not per bind.
   */
  ViewHolderCustomerOrder(View v, Context context, boolean isPendingOrder,
      OrderListCallBack callBack, int height, int width) {
    super(v);
    this.context = context;
    this.isPendingOrder = isPendingOrder;
    this.callBack = callBack;
    this.view = v;
    imgOrderItem = v.findViewById(R.id.imgOrderItem);
    imgChat = v.findViewById(R.id.imgChat);
    txtItemName = v.findViewById(R.id.txtItemName);
    txtPrice = v.findViewById(R.id.txtPrice);
    txtOrderDate = v.findViewById(R.id.txtOrderDate);
    txtQty = v.findViewById(R.id.txtQty);
    txtAddress = v.findViewById(R.id.txtDistance);
    btnOrderStatus = v.findViewById(R.id.btnOrderStatus);
    btnCancelOrder = v.findViewById(R.id.btnCancelOrder);
    txtCancelOrder = v.findViewById(R.id.txtCancelOrder);
    txtCancelOrderReason = v.findViewById(R.id.txtCancelOrderReason);
    badgeOrder = v.findViewById(R.id.badgeOrder);
    txtOrderDeliveryType = v.findViewById(R.id.txtOrderDeliveryType);
    btnChat = v.findViewById(R.id.btnChat);
    txtOrderNumber = v.findViewById(R.id.txtOrderNumber);
    btnOrderAgain = v.findViewById(R.id.btnOrderAgain);
    btnLocation = v.findViewById(R.id.btnLocation);
    imgLocation = v.findViewById(R.id.imgLocation);
    btnContactNumber = v.findViewById(R.id.btnContactNo);
    // bind later resets the cancel button and badge per order but never touches btnOrderAgain, so
    // whether reorder shows is decided only here.
    if (isPendingOrder) {
      btnCancelOrder.setVisibility(View.VISIBLE);
      txtCancelOrder.setVisibility(View.GONE);
      badgeOrder.setVisibility(View.VISIBLE);
      btnOrderAgain.setVisibility(View.GONE);
    } else {
      btnCancelOrder.setVisibility(View.GONE);
      btnOrderAgain.setVisibility(View.VISIBLE);
    }
    txtQty.setVisibility(View.GONE);
    imgChat.setVisibility(View.GONE);
    ViewGroup.LayoutParams params = btnOrderStatus.getLayoutParams();
    params.width = width;
    params.height = height;
    btnOrderStatus.setLayoutParams(params);
    selectedLanguage = SessionVariables.getInstance(context).getUserLanguage();
    // The language is read once per holder. bind compares it only against "en" and "ar"; any other
    // value leaves the status background as the layout or an earlier bind left it.
    if (selectedLanguage.equals("ar")) {
      txtOrderDate.setGravity(SessionVariables.getGravity(context));
      txtItemName.setGravity(SessionVariables.getGravity(context));
      txtItemName.setTextDirection(View.TEXT_DIRECTION_INHERIT);
    }
    setupFont();
  }

  /**
   * This reads a separate session flag and key from selectedLanguage, so the font and the
   * alignment choices can disagree. The font asset is loaded again for every holder built.
   */
  private void setupFont() {
    SessionVariables sessionVariables = SessionVariables.getInstance(context);
    boolean isSelectedLanguage =
        sessionVariables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
    String strUserLanguage = sessionVariables.getStringData(SessionVariables.KEY_USER_LANGUAGE);
    if (isSelectedLanguage && strUserLanguage.equals("ar")) {
      Typeface arbFont =
          Typeface.createFromAsset(context.getAssets(), "fonts/arbfonts_swissra_medium.ttf");
      txtItemName.setTypeface(arbFont);
      txtOrderDeliveryType.setTypeface(arbFont);
      btnCancelOrder.setTypeface(arbFont);
      btnChat.setTypeface(arbFont);
    }
  }

  public void bind(MyOrder item) {
    txtOrderNumber.setText(item.getOrder_number());
    // The signature adds created_at to Glide's cache key, so the same image path with a different
    // creation time is fetched separately. The transparent placeholder blanks the recycled row's
    // old image while the new one loads.
    String img = WebConstants.URL_IMAGE_PROFLE + item.getMain_image();
    GlideApp.with(context)
        .load(img)
        .signature(new ObjectKey(item.getCreated_at()))
        .placeholder(new ColorDrawable(Color.TRANSPARENT))
        .into(imgOrderItem);
    txtItemName.setText(item.getStore_name());
    txtPrice.setText(String.format(context.getString(R.string.product_price),
        item.getTotal_price()));
    // These are fields, not locals, because onClick rebuilds the dial string from whatever the
    // latest bind stored. They are reset first, so a row without a number that splits neither
    // shows nor dials the previous order's.
    this.phonePrefix = null;
    this.phoneSuffix = null;
    btnContactNumber.setText("");
    if (item.getPhone_number() != null) {
      // the first two digits go inside the brackets after the country code
      this.countryCode = "+971(";
      char[] charray = item.getPhone_number().toCharArray();
      // Builds phonePrefix from at most the first two characters. For "0501234567" it becomes
      // "05".
      int k = 0;
      for (char c : charray) {
        if (k == 0) {
          this.phonePrefix = String.valueOf(c);
        } else {
          this.phonePrefix = this.phonePrefix + c;
        }
        k++;
        if (k == 2)
          break;
      }
      closeBracket = ")";
      k = 0;
      // Appends every character from index 2 onward; starting a fresh string at k == 2 keeps a
      // literal "null" out. For "0501234567" the suffix is "01234567", shown as
      // "+971(05)01234567".
      for (char c : charray) {
        if (k == 2) {
          this.phoneSuffix = String.valueOf(c);
        } else if (k >= 2) {
          this.phoneSuffix = this.phoneSuffix + c;
        }
        k++;
      }
      // A number shorter than three characters leaves the suffix null, so the button stays blank.
      // An empty number leaves both parts null.
      if (phonePrefix != null && phoneSuffix != null)
        btnContactNumber.setText(countryCode.concat(phonePrefix).concat(closeBracket).concat(phoneSuffix));
    }
    // created_at is converted from UTC to local time, formatted as 12-hour time, and its digits
    // replaced. The result must split on whitespace into at least three tokens, or nextToken
    // throws NoSuchElementException; any extra tokens are dropped.
    String fullDate = SessionVariables
        .replaceArabicNumbers(DateUtils.display12hrDate(DateUtils.UTCTOLocal(item.getCreated_at())));
    StringTokenizer st = new StringTokenizer(fullDate);
    String date = st.nextToken();
    String time = st.nextToken();
    String ampm = st.nextToken();
    // The two Arabic day-half markers become AM and PM; any other marker passes through unchanged.
    if (ampm.equals("ص")) {
      ampm = ampm.replace("ص", "AM");
    } else if (ampm.equals("م")) {
      ampm = ampm.replace("م", "PM");
    }
    txtOrderDate.setText(date.concat(" " + time).concat(" " + ampm));
    if (item.getDelivery_method() == AppConstants.DELIVERY_METHOD_PICKUP) {
      // pickup
      txtOrderDeliveryType.setText(context.getString(R.string.pickup));
      btnLocation.setVisibility(View.VISIBLE);
      imgLocation.setVisibility(View.VISIBLE);
    } else {
      // delivery
      txtOrderDeliveryType.setText(context.getString(R.string.deliver_to_your_location));
      btnLocation.setVisibility(View.GONE);
      imgLocation.setVisibility(View.GONE);
    }
    txtAddress.setVisibility(View.VISIBLE);
    // pickup_address_info must be non-null here. When it is empty the plain address shows;
    // otherwise both parts go through the address format string.
    if (item.getPickup_address_info().isEmpty()) {
      txtAddress.setText(item.getPickup_address());
    } else {
      txtAddress.setText(String.format(context.getString(R.string.str_format_address_order),
          item.getPickup_address(), item.getPickup_address_info()));
    }
    // The holder is reused, so these are restored on every bind; the rejected and cancelled cases
    // below hide or show them again.
    btnOrderStatus.setVisibility(View.VISIBLE);
    txtCancelOrder.setVisibility(View.GONE);
    txtCancelOrderReason.setVisibility(View.GONE);
    int unreadCount = item.getUnread_msg_count();
    if (unreadCount == 0) {
      badgeOrder.setVisibility(View.GONE);
    } else {
      badgeOrder.setVisibility(View.VISIBLE);
      badgeOrder.setText(String.valueOf(unreadCount));
    }
    // Chat shows and cancel hides by default; only awaiting-approval brings cancel back. A status
    // with no case keeps the previous row's status background.
    if (isPendingOrder) {
      btnChat.setVisibility(View.VISIBLE);
      btnCancelOrder.setVisibility(View.GONE);
      switch (item.getStatus()) {
        case AppConstants.ORDER_STATUS_PENDING_CHEF_APPROVAL:
          btnCancelOrder.setVisibility(View.VISIBLE);
          if (selectedLanguage.equals("en")) {
            btnOrderStatus.setBackgroundResource(R.drawable.icon_order_initial);
          } else if (selectedLanguage.equals("ar")) {
            btnOrderStatus.setBackgroundResource(R.drawable.icon_order_intial_ar);
          }
          break;
        case AppConstants.ORDER_STATUS_CHEF_ACCEPTED:
          if (selectedLanguage.equals("en")) {
            btnOrderStatus.setBackgroundResource(R.drawable.icon_order_confirmed);
          } else if (selectedLanguage.equals("ar")) {
            btnOrderStatus.setBackgroundResource(R.drawable.icon_order_confirmed_ar);
          }
          break;
        case AppConstants.ORDER_STATUS_PROCESSING:
          if (selectedLanguage.equals("en")) {
            btnOrderStatus.setBackgroundResource(R.drawable.icon_order_packed);
          } else if (selectedLanguage.equals("ar")) {
            btnOrderStatus.setBackgroundResource(R.drawable.icon_order_packed_ar);
          }
          break;
        case AppConstants.ORDER_STATUS_FINISHED_COOKING:
          if (selectedLanguage.equals("en")) {
            btnOrderStatus.setBackgroundResource(R.drawable.icon_order_shipped);
          } else if (selectedLanguage.equals("ar")) {
            btnOrderStatus.setBackgroundResource(R.drawable.icon_order_shipped_ar);
          }
          break;
        // Finished cooking, driver accepted and driver picked up all share the shipped image.
        case AppConstants.ORDER_STATUS_ACCEPTED_DRIVER:
          if (selectedLanguage.equals("en")) {
            btnOrderStatus.setBackgroundResource(R.drawable.icon_order_shipped);
          } else if (selectedLanguage.equals("ar")) {
            btnOrderStatus.setBackgroundResource(R.drawable.icon_order_shipped_ar);
          }
          break;
        case AppConstants.ORDER_STATUS_PICKED_UP_DRIVER:
          if (selectedLanguage.equals("en")) {
            btnOrderStatus.setBackgroundResource(R.drawable.icon_order_shipped);
          } else if (selectedLanguage.equals("ar")) {
            btnOrderStatus.setBackgroundResource(R.drawable.icon_order_shipped_ar);
          }
          break;
        case AppConstants.ORDER_STATUS_DELIVERED:
          if (selectedLanguage.equals("en")) {
            btnOrderStatus.setBackgroundResource(R.drawable.icon_order_delivered);
          } else if (selectedLanguage.equals("ar")) {
            btnOrderStatus.setBackgroundResource(R.drawable.icon_order_delivered_ar);
          }
          break;
        // A seller rejection swaps the address and status image for the cancel text plus the
        // seller's reason, and removes chat.
        case AppConstants.ORDER_STATUS_REJECTED_BY_CHEF:
          txtAddress.setVisibility(View.GONE);
          btnOrderStatus.setVisibility(View.GONE);
          txtCancelOrder.setVisibility(View.VISIBLE);
          txtCancelOrderReason.setVisibility(View.VISIBLE);
          txtCancelOrder.setText(context.getString(R.string.str_seller_cancel_status));
          txtCancelOrderReason.setText(item.getReject_message());
          btnChat.setVisibility(View.GONE);
          break;
        // No reason shows for a customer cancel; txtCancelOrderReason stays hidden from the reset
        // above.
        case AppConstants.ORDER_STATUS_CANCELLED_CUSTOMER:
          txtAddress.setVisibility(View.GONE);
          btnOrderStatus.setVisibility(View.GONE);
          txtCancelOrder.setVisibility(View.VISIBLE);
          txtCancelOrder.setText(context.getString(R.string.str_customer_cancel_status));
          btnChat.setVisibility(View.GONE);
          break;
      }
    } else {
      // Past orders always show the delivered image, and only they get a reorder listener.
      btnChat.setVisibility(View.VISIBLE);
      if (selectedLanguage.equals("en")) {
        btnOrderStatus.setBackgroundResource(R.drawable.icon_order_delivered);
      } else if (selectedLanguage.equals("ar")) {
        btnOrderStatus.setBackgroundResource(R.drawable.icon_order_delivered_ar);
      }
      btnOrderAgain.setOnClickListener(v -> onClick(v, item));
    }
    if (isPendingOrder) {
      // btnOrderStatus has no case in onClick, so this tap falls to the default and opens the
      // order view.
      btnOrderStatus.setOnClickListener(v -> onClick(v, item));
    }
    // Set on every bind so each lambda captures the current item; each call replaces the listener
    // from the earlier bind.
    btnChat.setOnClickListener(v -> onClick(v, item));
    btnCancelOrder.setOnClickListener(v -> onClick(v, item));
    btnLocation.setOnClickListener(v -> onClick(v, item));
    imgLocation.setOnClickListener(v -> onClick(v, item));
    // A tap on the row background also reaches the default case, which calls onView.
    view.setOnClickListener(v -> onClick(v, item));
    btnContactNumber.setOnClickListener(v -> onClick(v, item));
  }

  public void onClick(View v, MyOrder model) {
    switch (v.getId()) {
      case R.id.imgChat:
      case R.id.btnChat:
        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the row is no longer bound
        // to an adapter position, and that value is passed on as is.
        callBack.onChat(model, getAdapterPosition());
        break;
      case R.id.btnCancelOrder:
        callBack.onReject(model, getAdapterPosition());
        break;
      case R.id.btnOrderAgain:
        callBack.onReOrder(model, getAdapterPosition());
        break;
      case R.id.btnLocation:
        // The text button and the icon share onShare; the flag tells the callback which one was
        // tapped.
        callBack.onShare(model, getAdapterPosition(), false);
        break;
      case R.id.imgLocation:
        callBack.onShare(model, getAdapterPosition(), true);
        break;
      case R.id.btnContactNo:
        // A bind that found no full number leaves prefix or suffix null, so the tap does nothing.
        // This stops a stale number from dialling.
        if (countryCode == null || phonePrefix == null || phoneSuffix == null) {
          break;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // For "0501234567" this parses "tel:+971(05)01234567". ACTION_DIAL only opens the dialer
        // with the number filled in and places no call.
        intent.setData(Uri.parse("tel:" + countryCode.concat(phonePrefix).concat(closeBracket).concat(phoneSuffix)));
        context.startActivity(intent);
        break;
      default:
        callBack.onView(model, getAdapterPosition());
        break;
    }
  }
}
