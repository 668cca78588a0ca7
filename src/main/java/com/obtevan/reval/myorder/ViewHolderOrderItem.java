/*
 * Shows one product line of an order: its title, its quantity, and a line total of unit price
 * times quantity. The price and the quantity are turned into floats after their digits are
 * replaced, so a price such as "12.5" with quantity 3 gives 37.5, which Utility.formatTwoDecimal
 * formats before the digits are replaced again for display.
 */
package com.obtevan.reval.myorder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.model.Products;

public class ViewHolderOrderItem extends RecyclerView.ViewHolder {

  private TextView txtProductName;
  private TextView txtProductPrice;
  private TextView txtProductQty;
  private Context context;

  public ViewHolderOrderItem(Context context, View itemView) {
    super(itemView);
    this.context = context;
    txtProductName = itemView.findViewById(R.id.txtProductName);
    txtProductPrice = itemView.findViewById(R.id.txtProductPrice);
    txtProductQty = itemView.findViewById(R.id.txtProductQty);
  }

  public void bind(Products items) {
    // Float.parseFloat throws NumberFormatException if the price, after replaceArabicNumbers, is
    // not a plain number; there is no fallback.
    float price = Float.parseFloat(SessionVariables.replaceArabicNumbers(items.getPrice()));
    float quantity =
        Float.parseFloat(SessionVariables.replaceArabicNumbers(String.valueOf(items.getQuantity())));
    float totalPrice = price * quantity;
    txtProductName.setText(items.getTitle());
    txtProductPrice.setText(String.format(context.getString(R.string.product_price),
        SessionVariables
            .replaceArabicNumbers(Utility.formatTwoDecimal(totalPrice))));
    txtProductQty.setText(String.format(context.getString(R.string.str_qty_cbheckout_string),
        SessionVariables.replaceArabicNumbers(String.valueOf(items.getQuantity()))));
  }
}
