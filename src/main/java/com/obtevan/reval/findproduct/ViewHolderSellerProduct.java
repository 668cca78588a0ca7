/*
 * Holds the views of one product row and fills them from a Products item. The constructor finds
 * the views once, sets the price text colour and, when the user has chosen Arabic, an Arabic font.
 * bind loads the image with Glide from the product image base URL plus the item's main image. It
 * then sets the title, description, formatted price and rating, and reports row taps to the list
 * callback.
 */
package com.obtevan.reval.findproduct;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.customcontrols.SimpleRatingBar;
import com.obtevan.reval.helper.GlideApp;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.interfaces.DefaultListCallBack;
import com.obtevan.reval.model.Products;
import com.obtevan.reval.ws.WebConstants;

/**
 * Viewholder class for the product listing
 */

class ViewHolderSellerProduct extends RecyclerView.ViewHolder {


    private TextView txtItemName, txtDescription, txtProductPrice;
    private ImageView imgOrderItem;
    private SimpleRatingBar productRatingbar;
    private Context context;
    private View view;
    String userLanguage;
    private DefaultListCallBack callBack;

    ViewHolderSellerProduct(Context context, View itemView, DefaultListCallBack callBack) {
        super(itemView);
        this.context = context;
        view = itemView;
        this.callBack = callBack;
        userLanguage = SessionVariables.getInstance(context).getUserLanguage();
        imgOrderItem = itemView.findViewById(R.id.imgOrderItem);
        txtItemName = itemView.findViewById(R.id.txtItemName);
        txtDescription = itemView.findViewById(R.id.txtDescription);
        txtProductPrice = itemView.findViewById(R.id.txtProductAvailability);
        productRatingbar = itemView.findViewById(R.id.productRatingbar);
        txtProductPrice.setTextColor(ContextCompat.getColor(context, R.color.textColorBlack));
        setupFont();
    }

    private void setupFont() {
        SessionVariables sessionVariables = SessionVariables.getInstance(context);
        boolean isLanguageSelected = sessionVariables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
        String lang = sessionVariables.getStringData(SessionVariables.KEY_USER_LANGUAGE);

        // Both conditions must hold, the language-selected flag and a stored language of "ar";
        // otherwise the layout's default typeface stays.
        if(isLanguageSelected && lang.equals("ar")){
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/arbfonts_swissra_medium.ttf");
            txtItemName.setTypeface(typeface);
            txtDescription.setTypeface(typeface);
        }
    }

    public void bind(Products product) {

        String url = WebConstants.URL_IMAGE_PRODUCT + product.getMain_image();
        GlideApp.with(context)
                .load(url)
                .placeholder(new ColorDrawable(Color.TRANSPARENT))
                .into(imgOrderItem);
        txtItemName.setText(product.getTitle());
        txtDescription.setText(product.getDescription());
        // The price goes through replaceArabicNumbers before it is put into the product_price
        // format string.
        txtProductPrice.setText(String.format(context.getString(R.string.product_price),SessionVariables.replaceArabicNumbers(product.getPrice())));
        productRatingbar.setRating(product.getRatings());

        // The listener is replaced on every bind, and getAdapterPosition is read at tap time, so
        // the reported position is the row's current place in the adapter.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onView(product, getAdapterPosition());
            }
        });
    }
}
