/*
 * Shows product reviews, each with the reviewer's round profile image, name, date, star rating,
 * rating text and review text. onCreateViewHolder inflates one review row per holder, and
 * onBindViewHolder fills it from the ProductsReview at that position. Rows have no click handling.
 */
package com.obtevan.reval.product;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.customcontrols.SimpleRatingBar;
import com.obtevan.reval.helper.DateUtils;
import com.obtevan.reval.helper.GlideApp;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.model.ProductsReview;
import com.obtevan.reval.ws.WebConstants;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.signature.ObjectKey;

import java.util.ArrayList;

public class AdapterProductReviewList extends RecyclerView.Adapter<AdapterProductReviewList.MyViewHolder> {
    private Context context;
    private ArrayList<ProductsReview> arrayList;


    public AdapterProductReviewList(Context context, ArrayList<ProductsReview> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }


    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ProductsReview productsReview = arrayList.get(position);
        String url = WebConstants.URL_IMAGE_PROFLE + productsReview.getProfile_image();
        // The profile URL is the profile base URL plus the review's image name. created_at serves
        // as the cache signature, the placeholder shows while the image loads, and CircleCrop
        // crops the image to a circle.
        GlideApp.with(context).load(url).signature(new ObjectKey(productsReview.getCreated_at())).placeholder(R.drawable.icon_profile_placeholder).transform(new CircleCrop()).into(holder.userImage);
        // When the session user id equals the review's user id, the row shows R.string.you instead
        // of the username.
        if (SessionVariables.getInstance(context).getSesstionUserId() == productsReview.getUser_id()) {
            holder.userName.setText(context.getString(R.string.you));
        } else {
            holder.userName.setText(productsReview.getUsername());
        }
        // created_at is converted from UTC to local time before formatting, so the shown day
        // follows the device time zone.
        holder.dateText.setText(DateUtils.dateMMddYYYY(DateUtils.UTCTOLocal(productsReview.getCreated_at())));
        holder.ratingBar.setRating(productsReview.getRating_count());
        // The same rating count drives the star bar and the text. For the text, it passes through
        // Utility.formatTrailingZero and SessionVariables.replaceArabicNumbers before going into
        // str_rating_product_review.
        holder.ratingText.setText(String.format(context.getString(R.string.str_rating_product_review), SessionVariables.replaceArabicNumbers(Utility.formatTrailingZero(productsReview.getRating_count()))));
        holder.reviewText.setText(productsReview.getReview_text());
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_product_review, parent, false);
        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView userImage;
        TextView userName;
        TextView dateText;
        TextView ratingText;
        TextView reviewText;
        SimpleRatingBar ratingBar;

        /**
         * Only looks up views; there is no listener because review rows are not clickable.
         */
        private MyViewHolder(View view) {
            super(view);
            userImage = view.findViewById(R.id.imgReviewUser);
            userName = view.findViewById(R.id.txtReviewUserName);
            dateText = view.findViewById(R.id.txtReviewDate);
            ratingBar = view.findViewById(R.id.userReviewRatingbar);
            ratingText = view.findViewById(R.id.txtRatingReview);
            reviewText = view.findViewById(R.id.txtSellerReview);
        }
    }
}
