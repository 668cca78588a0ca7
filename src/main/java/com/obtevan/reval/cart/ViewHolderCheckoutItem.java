/*
 * Fills one read-only checkout row from a CartRealm entry: dish name, total price and a quantity
 * label, with no click handling. Both numbers go through replaceArabicNumbers before they are
 * shown.
 */
package com.obtevan.reval.cart;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.localdb.model.CartRealm;

public class ViewHolderCheckoutItem extends RecyclerView.ViewHolder {

    private TextView txtProductName, txtProductPrice, txtProductQty;
    private Context context;

    public ViewHolderCheckoutItem(Context context, View itemView) {
        super(itemView);
        this.context = context;
        txtProductName = itemView.findViewById(R.id.txtProductName);
        txtProductPrice = itemView.findViewById(R.id.txtProductPrice);
        txtProductQty = itemView.findViewById(R.id.txtProductQty);
    }

    public void bind(CartRealm cartRealm) {
        txtProductName.setText(cartRealm.getDish_name());
        // The price goes through replaceArabicNumbers, then is formatted to two decimals, and the
        // result goes through replaceArabicNumbers again.
        String totalPrice = SessionVariables.replaceArabicNumbers(String.valueOf(cartRealm.getTotal_price()));
        txtProductPrice.setText(String.format(context.getString(R.string.product_price), SessionVariables.replaceArabicNumbers(Utility.formatTwoDecimal(totalPrice))));
        txtProductQty.setText(String.format(context.getString(R.string.str_qty_cbheckout_string), SessionVariables.replaceArabicNumbers(String.valueOf(cartRealm.getQty()))));
    }
}
