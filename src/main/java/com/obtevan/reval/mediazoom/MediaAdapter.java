/*
 * Shows a list of product media as swipeable pages, one page per item. Images are loaded into an
 * ImageView. Videos play in a VideoView that a play button starts. instantiateItem inflates the
 * page, adds it to the pager container and returns the view itself as the page key.
 * isViewFromObject matches that key by identity, and destroyItem removes it again. The adapter
 * keeps the list it was given, so the page count follows that list's size.
 */
package com.obtevan.reval.mediazoom;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.obtevan.reval.R;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.GlideApp;
import com.obtevan.reval.model.ProductsMedia;
import com.obtevan.reval.ws.WebConstants;
import com.bumptech.glide.signature.ObjectKey;

import java.util.ArrayList;

public class MediaAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<ProductsMedia> productsMediaArrayList;

    /**
     * The list must not be null, because getCount and instantiateItem read it directly.
     */
    MediaAdapter(Context context, ArrayList<ProductsMedia> productsMediaArrayList) {
        this.context = context;
        this.productsMediaArrayList = productsMediaArrayList;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return productsMediaArrayList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the view is added to the container by hand at the end.
        // Attaching it here as well would add it twice.
        View view = layoutInflater.inflate(R.layout.cell_media_zoom, container, false);

        final ImageView btnPlayVideo = view.findViewById(R.id.btnPlayVideo);
        final ImageView mediaImageView = view.findViewById(R.id.mediaImageView);
        final VideoView mediaVideoView = view.findViewById(R.id.mediaVideoView);

        final ProductsMedia productsMedia = productsMediaArrayList.get(position);


        // Any media type other than the image constant takes the video branch.
        if (productsMedia.getMedia_type() == AppConstants.MEDIA_TYPE_IMAGE) {

            mediaImageView.setVisibility(View.VISIBLE);
            btnPlayVideo.setVisibility(View.GONE);
            mediaVideoView.setVisibility(View.GONE);

            // The signature keys Glide's cache on modified_at. A changed modification time makes
            // Glide fetch the image again instead of reusing the copy cached under the same URL.
            GlideApp
                    .with(context)
                    .load(WebConstants.URL_IMAGE_PRODUCT + productsMedia.getMedia_name())
                    .signature(new ObjectKey(productsMedia.getModified_at()))
                    .placeholder(R.drawable.bg_shadow_list_white)
                    .into(mediaImageView);

        } else {

            mediaImageView.setVisibility(View.VISIBLE);
            btnPlayVideo.setVisibility(View.VISIBLE);
            mediaVideoView.setVisibility(View.GONE);

            MediaController mediaController = new MediaController(context);
            mediaController.setAnchorView(mediaVideoView);
            // The controller starts hidden and is anchored to the video view, so its controls
            // attach there once playback shows them.
            mediaController.setVisibility(View.GONE);

            String mediaFileUrl = WebConstants.URL_VIDEO_PRODUCT + productsMedia.getMedia_name();

            // A media name containing a path is already a full address
            if (productsMedia.getMedia_name().contains("/"))
                mediaFileUrl = productsMedia.getMedia_name();

            Uri uri = Uri.parse(mediaFileUrl);

            mediaVideoView.setMediaController(mediaController);
            mediaVideoView.setVideoURI(uri);

            // Tapping play hides the button and reveals the video view, which stays GONE until
            // then, before starting playback.
            btnPlayVideo.setOnClickListener(v -> {
                btnPlayVideo.setVisibility(View.GONE);
                mediaVideoView.setVisibility(View.VISIBLE);
                mediaVideoView.start();
            });

            // When playback ends, only the play button comes back. The video view stays visible,
            // so a second tap calls start on it again.
            mediaVideoView.setOnCompletionListener(mp -> btnPlayVideo.setVisibility(View.VISIBLE));
        }

        container.addView(view);
        return view;

    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
