/*
 * Binds a list of Products into product cells for a RecyclerView, showing image, title, formatted
 * price, seller status, rating and distance. The distance is measured from the location saved in
 * SessionVariables. The constructor reads that location once, so every bind measures from the same
 * point until a new adapter is built. onCreateViewHolder inflates cells, and MyViewHolder looks up
 * their views once; onBindViewHolder fills them for each position. A tap on a cell passes the
 * product at that position, and the position, to the DefaultListCallBack.
 */
package com.obtevan.reval.findproduct;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.customcontrols.SimpleRatingBar;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.GlideApp;
import com.obtevan.reval.helper.LocationUtils;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.interfaces.DefaultListCallBack;
import com.obtevan.reval.model.Products;
import com.obtevan.reval.ws.WebConstants;
import com.bumptech.glide.signature.ObjectKey;

import java.util.ArrayList;

public class AdapterProductListCustomer extends RecyclerView.Adapter<AdapterProductListCustomer.MyViewHolder> {

    private Context context;
    private ArrayList<Products> arrayList;
    private DefaultListCallBack callBack;
    /**
     * The device location, parsed once at construction, is the start point of every distance
     * computed in onBindViewHolder.
     */
    private double latitude, longitude;

    public AdapterProductListCustomer(Context context, ArrayList<Products> arrayList, DefaultListCallBack callBack) {
        this.context = context;
        this.arrayList = arrayList;
        this.callBack = callBack;

        SessionVariables sessionVariables = SessionVariables.getInstance(context);
        // The stored location strings must parse as doubles. Double.parseDouble throws
        // NumberFormatException on a non-numeric string and NullPointerException on null, and
        // either one stops the adapter from being built.
        latitude = Double.parseDouble(sessionVariables.getLocationStringData(SessionVariables.KEY_LATITUDE));
        longitude = Double.parseDouble(sessionVariables.getLocationStringData(SessionVariables.KEY_LONGITUDE));
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Products product = arrayList.get(position);

        // The image URL is the product's main_image name appended to the product image base URL.
        String url = WebConstants.URL_IMAGE_PRODUCT + product.getMain_image();

        // Passing modified_at as the Glide signature makes it part of the cache key, so a modified
        // product gets its image fetched again instead of served from cache; the placeholder shows
        // until the load finishes.
        GlideApp.with(context)
                .load(url)
                .signature(new ObjectKey(product.getModified_at()))
                .placeholder(R.drawable.icon_profile_placeholder)
                .into(holder.imgProduct);

        holder.txtItemName.setText(product.getTitle());
        holder.txtProductRate.setText(String.format(context.getString(R.string.product_price), Utility.formatTrailingZero(product.getPrice())));
        // Each matched status sets both the bullet background and the label, because a recycled
        // holder still shows what the previous product set on it.
        if (product.getMarket_status() == AppConstants.SELLER_STATUS_OPEN) {
            holder.txtBullet.setBackgroundResource(R.drawable.bg_round_corner_solid_green);
            holder.txtSellerStatus.setText(context.getString(R.string.status_open));

        } else if (product.getMarket_status() == AppConstants.SELLER_STATUS_BUSY) {
            holder.txtBullet.setBackgroundResource(R.drawable.bg_round_corner_solid_red);
            holder.txtSellerStatus.setText(context.getString(R.string.status_busy));
        } else if (product.getMarket_status() == AppConstants.SELLER_STATUS_CLOSED) {
            holder.txtBullet.setBackgroundResource(R.drawable.bg_round_corner_solid_grey);
            holder.txtSellerStatus.setText(context.getString(R.string.status_closed));
        }

        // This is the distance from the saved location to the product's coordinates, formatted by
        // Utility.formatDecimal into the distance_miles string.
        double distance = LocationUtils.distanceFrom(latitude, longitude, product.getLatitude(), product.getLongitude());
        holder.txtDistance.setText(String.format(context.getString(R.string.distance_miles), Utility.formatDecimal(distance)));
        holder.ratingBar.setRating(product.getRatings());
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_product_list_customer, parent, false);
        return new MyViewHolder(itemView);
    }

    /**
     * Holds the cell's views, looked up once per inflated view, and forwards a tap anywhere on the
     * cell to the callback.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imgProduct;
        TextView txtItemName;
        TextView txtProductRate;
        TextView txtDistance;
        TextView txtBullet, txtSellerStatus;
        SimpleRatingBar ratingBar;

        private MyViewHolder(View view) {
            super(view);

            imgProduct = (ImageView) view.findViewById(R.id.imgOrderItem);
            txtItemName = (TextView) view.findViewById(R.id.txtItemName);
            txtProductRate = (TextView) view.findViewById(R.id.txtProductRate);
            txtDistance = (TextView) view.findViewById(R.id.txtDistance);
            ratingBar = (SimpleRatingBar) view.findViewById(R.id.productRatingbar);
            txtBullet = (TextView) view.findViewById(R.id.txtBullet);
            txtSellerStatus = (TextView) view.findViewById(R.id.txtSellerStatus);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The switch has only a default branch, so a tap anywhere on the cell reports the item
            // at the holder's current adapter position.
            switch (view.getId()) {
                default:
                    callBack.onView(arrayList.get(getAdapterPosition()), getAdapterPosition());
                    break;
            }
        }
    }
}
