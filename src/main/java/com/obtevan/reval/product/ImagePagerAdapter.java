/*
 * Pages through product media, one inflated cell per item, and reports taps on a page to a
 * DefaultListCallBack. instantiateItem builds a cell, adds it to the container and returns the
 * cell itself as the page key. That is why isViewFromObject compares by identity and destroyItem
 * casts the key back to a View to remove it. Images load from the product-media URL; a video page
 * shows only a play button over a transparent image.
 */
package com.obtevan.reval.product;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obtevan.reval.R;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.GlideApp;
import com.obtevan.reval.interfaces.DefaultListCallBack;
import com.obtevan.reval.model.ProductsMedia;
import com.obtevan.reval.ws.WebConstants;
import com.bumptech.glide.signature.ObjectKey;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    ArrayList<ProductsMedia> mediaList;
    Context context;
    LayoutInflater inflater;
    DefaultListCallBack callBack;

    public ImagePagerAdapter(Context context, ArrayList<ProductsMedia> arrayList, DefaultListCallBack callBack) {
        this.context = context;
        // The inflater is fetched once here and reused for every page.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mediaList = arrayList;
        this.callBack = callBack;
    }

    @Override
    public int getCount() {
        return mediaList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View cellView = inflater.inflate(R.layout.cell_media_zoom, container, false);
        ImageView playButton = cellView.findViewById(R.id.btnPlayVideo);
        ImageView pagerImageView = cellView.findViewById(R.id.mediaImageView);
        View videoView = cellView.findViewById(R.id.mediaVideoView);
        // The cell's video view is hidden on every page, including video pages.
        videoView.setVisibility(View.GONE);
        final ProductsMedia media = mediaList.get(position);
        pagerImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String url = WebConstants.URL_IMAGE_PRODUCT + media.getMedia_name();
        if (media.getMedia_type() == AppConstants.MEDIA_TYPE_VIDEO) {
            playButton.setVisibility(View.VISIBLE);
            pagerImageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            playButton.setVisibility(View.GONE);
            // The modified time is the cache signature, so an updated image at the same URL is
            // fetched again rather than taken from the cache.
            GlideApp.with(context).load(url).signature(new ObjectKey(media.getModified_at()))
                    .placeholder(new ColorDrawable(Color.TRANSPARENT))
                    .into(pagerImageView);
        }
        // The page has to be added to the container here, because the pager only gets back the
        // returned object.
        container.addView(cellView);
        cellView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callBack != null) {
                    // position is the page index given to instantiateItem, captured when this page
                    // was built.
                    callBack.onView(media, position);
                }
            }
        });
        return cellView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // object is the View that instantiateItem returned, so removing it undoes the addView
        // above.
        container.removeView((View) object);
    }
}
