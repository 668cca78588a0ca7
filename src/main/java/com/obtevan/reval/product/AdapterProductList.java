/*
 * Shows products as RecyclerView rows, each with an image, title, description, available quantity
 * and rating, and reports row taps to an OrderListCallBack. onCreateViewHolder inflates one row
 * layout per holder, and onBindViewHolder fills it from the product at that position. The holder's
 * click listener passes that list item and its adapter position to callBack.onView. The list is
 * kept as the same object the caller passed in, so later changes to it appear only after the
 * caller notifies the adapter.
 */
package com.obtevan.reval.product;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.customcontrols.SimpleRatingBar;
import com.obtevan.reval.helper.GlideApp;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.interfaces.OrderListCallBack;
import com.obtevan.reval.model.Products;
import com.obtevan.reval.ws.WebConstants;

import java.util.ArrayList;

public class AdapterProductList extends RecyclerView.Adapter<AdapterProductList.MyViewHolder> {
    private Context context;
    private ArrayList<Products> arrayList;
    private OrderListCallBack callBack;


    public AdapterProductList(Context context, ArrayList<Products> arrayList, OrderListCallBack callBack) {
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
        Products product = arrayList.get(position);
        // The image URL is the product-image base URL followed by the product's main image name;
        // the transparent placeholder fills the view while the image loads.
        String url = WebConstants.URL_IMAGE_PRODUCT + product.getMain_image();
        GlideApp.with(context).load(url).placeholder(new ColorDrawable(Color.TRANSPARENT)).into(holder.productImage);
        holder.nameText.setText(product.getTitle());
        holder.descriptionText.setText(product.getDescription());
        // The quantity is turned into a string, passed through
        // SessionVariables.replaceArabicNumbers, and inserted into the str_format_available_b
        // format.
        holder.availabilityText.setText(String.format(context.getString(R.string.str_format_available_b), SessionVariables.replaceArabicNumbers(String.valueOf(product.getQuantity()))));
        holder.ratingBar.setRating(product.getRatings());
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_my_product_list, parent, false);
        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView productImage;
        TextView nameText;
        TextView descriptionText;
        TextView availabilityText;
        SimpleRatingBar ratingBar;

        private MyViewHolder(View view) {
            super(view);
            //init views
            productImage = view.findViewById(R.id.imgOrderItem);
            nameText = view.findViewById(R.id.txtItemName);
            descriptionText = view.findViewById(R.id.txtDescription);
            availabilityText = view.findViewById(R.id.txtProductAvailability);
            ratingBar = view.findViewById(R.id.productRatingbar);
            // The listener is on the whole row, so a tap anywhere in it reaches onClick.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Every id falls to default, so any tap reports the item at the holder's current
            // adapter position.
            switch (v.getId()) {
                default:
                    callBack.onView(arrayList.get(getAdapterPosition()), getAdapterPosition());
                    break;
            }
        }
    }
}
