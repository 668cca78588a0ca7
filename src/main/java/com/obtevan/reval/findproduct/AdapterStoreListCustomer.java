/*
 * Binds seller accounts (User objects) into store cells for a RecyclerView, showing cover image,
 * store name, seller status and rating. Unless the seller only offers pickup, a cell also shows
 * the average delivery time. The cells reuse the cell_product_list_customer layout, so the holder
 * looks up views by that layout's ids. When Arabic is the saved, selected language, each new
 * holder swaps in fonts from the app assets. A tap on a cell passes the user at that position, and
 * the position, to the DefaultListCallBack.
 */
package com.obtevan.reval.findproduct;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.customcontrols.SimpleRatingBar;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.GlideApp;
import com.obtevan.reval.helper.GlideRequest;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.interfaces.DefaultListCallBack;
import com.obtevan.reval.model.User;
import com.obtevan.reval.ws.WebConstants;
import com.bumptech.glide.signature.ObjectKey;

import java.util.ArrayList;

public class AdapterStoreListCustomer extends RecyclerView.Adapter<AdapterStoreListCustomer.MyViewHolder> {

    private Context context;
    private ArrayList<User> arrayList;
    private DefaultListCallBack callBack;

    public AdapterStoreListCustomer(Context context, ArrayList<User> arrayList, DefaultListCallBack callBack) {
        this.context = context;
        this.arrayList = arrayList;
        this.callBack = callBack;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        User user = arrayList.get(position);

        String url = WebConstants.URL_IMAGE_STORE + user.getCover_image();
        GlideRequest<Drawable> requestBuilder;

        // An empty cover image name loads the bundled bg drawable instead of the remote URL, so no
        // network request is made for a missing cover. Either request gets the same placeholder
        // below.
        if (!user.getCover_image().isEmpty()) {

            // Using modified_at as the signature ties the cached cover to the user's last change,
            // so an updated cover is fetched again.
            requestBuilder = GlideApp.with(context)
                    .load(url)
                    .signature(new ObjectKey(user.getModified_at()));
        } else {

            requestBuilder = GlideApp.with(context)
                    .load(R.drawable.bg);
        }

        requestBuilder.placeholder(R.drawable.bg).into(holder.imgStoreCover);
        holder.txtStoreName.setText(TextUtils.concat(user.getStore_name()));
        // All three statuses set both the bullet and the label, so a recycled holder does not keep
        // the previous store's status.
        if (user.getMarket_status() == AppConstants.SELLER_STATUS_OPEN) {
            holder.txtBullet.setBackgroundResource(R.drawable.bg_round_corner_solid_green);
            holder.txtSellerStatus.setText(context.getString(R.string.status_open));
        } else if (user.getMarket_status() == AppConstants.SELLER_STATUS_BUSY) {
            holder.txtBullet.setBackgroundResource(R.drawable.bg_round_corner_solid_red);
            holder.txtSellerStatus.setText(context.getString(R.string.status_busy));
        } else if (user.getMarket_status() == AppConstants.SELLER_STATUS_CLOSED) {
            holder.txtBullet.setBackgroundResource(R.drawable.bg_round_corner_solid_grey);
            holder.txtSellerStatus.setText(context.getString(R.string.status_closed));
        }
        holder.ratingBar.setRating(user.getRating());

        // Both branches set the visibility of the delivery time and its title. Without that, a
        // holder hidden for a pickup-only store would stay hidden when it is rebound to a store
        // that delivers.
        if (user.getDelivery_method() == AppConstants.DELIVERY_METHOD_PICKUP) {
            holder.txtAverageDeliveryTime.setVisibility(View.GONE);
            holder.txtTitleAverageDeliveryTime.setVisibility(View.GONE);
        } else {
            holder.txtAverageDeliveryTime.setVisibility(View.VISIBLE);
            holder.txtTitleAverageDeliveryTime.setVisibility(View.VISIBLE);
            holder.txtAverageDeliveryTime.setText(user.getAvg_delivery_time());
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_product_list_customer, parent, false);
        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imgStoreCover;
        TextView txtStoreName;
        TextView txtTitleAverageDeliveryTime;
        TextView txtAverageDeliveryTime;
        SimpleRatingBar ratingBar;
        TextView txtBullet, txtSellerStatus;


        private MyViewHolder(View view) {
            super(view);

            imgStoreCover = (ImageView) view.findViewById(R.id.imgOrderItem);
            txtStoreName = (TextView) view.findViewById(R.id.txtItemName);
            txtTitleAverageDeliveryTime = (TextView) view.findViewById(R.id.txtTitleAverageDeliveryTime);
            txtAverageDeliveryTime = (TextView) view.findViewById(R.id.txtAverageDeliveryTime);
            ratingBar = (SimpleRatingBar) view.findViewById(R.id.productRatingbar);
            txtBullet = (TextView) view.findViewById(R.id.txtBullet);
            txtSellerStatus = (TextView) view.findViewById(R.id.txtSellerStatus);
            view.setOnClickListener(this);
            setupFont();
        }

        /**
         * Only the constructor calls this, so a holder's fonts are fixed when it is created. A
         * later language change affects only holders created after it.
         */
        private void setupFont() {
            SessionVariables sessionVariables = SessionVariables.getInstance(context);
            boolean isLanguageSelected = sessionVariables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
            String language = sessionVariables.getStringData(SessionVariables.KEY_USER_LANGUAGE);

            // Fonts change only when a language was explicitly selected and that language is "ar";
            // otherwise the layout's own typefaces stay.
            if (isLanguageSelected && language.equals("ar")) {

                // The fonts are read from assets each time a holder is created. The medium face
                // goes to the delivery-time title and the status label, and the condensed bold
                // face goes to the store name.
                Typeface rob = Typeface.createFromAsset(context.getAssets(), "fonts/arbfonts_swissra_medium.ttf");
                Typeface rob_bold = Typeface.createFromAsset(context.getAssets(), "fonts/arbfonts_swissra_condensed_bold.ttf");
                Typeface rob_msy = Typeface.createFromAsset(context.getAssets(), "fonts/arbfonts_abdo_master_book.ttf");

                txtTitleAverageDeliveryTime.setTypeface(rob);
                txtSellerStatus.setTypeface(rob);
                txtStoreName.setTypeface(rob_bold);

            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                default:
                    // As in the product list, the switch has only a default branch, so any tap on
                    // the cell reports the user at the current adapter position.
                    callBack.onView(arrayList.get(getAdapterPosition()), getAdapterPosition());
                    break;
            }
        }
    }
}
