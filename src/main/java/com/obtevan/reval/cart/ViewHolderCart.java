/*
 * Holds one editable cart row: bind fills it from a CartRealm entry and hooks the remove, plus and
 * minus controls, which only report the change to CartListCallBack together with the row's adapter
 * position. The callback does the actual update and refresh; this class never changes the cart or
 * its own text. The constructor looks up the views and then sets the Arabic font when that
 * language is in use.
 */
package com.obtevan.reval.cart;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.interfaces.CartListCallBack;
import com.obtevan.reval.localdb.model.CartRealm;

public class ViewHolderCart extends RecyclerView.ViewHolder {

    private TextView txtProductName, txtProductPrice, txtProductQty, txtRemoveItem;
    private ImageView imgQtyMinus, imgQtyAdd;
    private Context context;
    private CartListCallBack callBack;

    public ViewHolderCart(Context context, View itemView, CartListCallBack callBack) {
        super(itemView);
        this.context = context;
        this.callBack = callBack;
        txtProductName = itemView.findViewById(R.id.txtProductName);
        txtProductPrice = itemView.findViewById(R.id.txtProductPrice);
        txtProductQty = itemView.findViewById(R.id.txtProductQty);
        txtRemoveItem = itemView.findViewById(R.id.txtRemoveItem);
        imgQtyMinus = itemView.findViewById(R.id.imgQtyMinus);
        imgQtyAdd = itemView.findViewById(R.id.imgQtyAdd);
        setupFont();
    }

    private void setupFont() {

        SessionVariables sessionVariables = SessionVariables.getInstance(context);
        boolean languageSelected = sessionVariables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
        String languageCode = sessionVariables.getStringData(SessionVariables.KEY_USER_LANGUAGE);
        // The custom font is used only when a language has been chosen and it is "ar"; otherwise
        // the layout's font stays.
        if (languageSelected && languageCode.equals("ar")) {
            Typeface customFont = Typeface.createFromAsset(context.getAssets(), "fonts/arbfonts_swissra_medium.ttf");
            txtProductName.setTypeface(customFont);
        }
    }

    public void bind(CartRealm cartRealm) {
        txtProductName.setText(cartRealm.getDish_name());
        txtProductPrice.setText(String.format(context.getString(R.string.product_price), SessionVariables.replaceArabicNumbers(Utility.formatTwoDecimal(cartRealm.getTotal_price()))));
        txtProductQty.setText(String.valueOf(cartRealm.getQty()));

        // Listeners are set again on every bind, so a recycled row always reports the entry it now
        // shows.
        txtRemoveItem.setOnClickListener(v -> callBack.onDelete(cartRealm, getAdapterPosition()));

        imgQtyAdd.setOnClickListener(v -> {
            // The new quantity comes from the shown text, not from cartRealm: a row showing 3
            // reports 4.
            int qty = Integer.parseInt(txtProductQty.getText().toString()) + 1;
            callBack.onQtyAdded(cartRealm, getAdapterPosition(), qty);
        });

        imgQtyMinus.setOnClickListener(v -> {

            int qty = Integer.parseInt(txtProductQty.getText().toString());
            // At 1 the minus button removes the item instead of reporting 0; a row showing 3
            // reports 2.
            if (qty == 1) {
                callBack.onDelete(cartRealm, getAdapterPosition());
            } else {
                qty = qty - 1;
                callBack.onQtyMinus(cartRealm, getAdapterPosition(), qty);
            }
        });
    }
}
