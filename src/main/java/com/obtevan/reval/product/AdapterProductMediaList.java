/*
 * Shows up to AppConstants.MAX_PRODUCT_MEDIA product media thumbnails, plus a trailing add cell
 * while there is room, and reports taps to a DefaultListCallBack. getItemCount and getItemViewType
 * together decide whether the last position is the add cell. onBindViewHolder draws media cells
 * from a server URL or from a local file, depending on the item's id. The holder sends the close
 * icon to onDelete, the play icon to onView with the item, and a tap on the add cell to onView
 * with null and 0.
 */
package com.obtevan.reval.product;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obtevan.reval.R;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.GlideApp;
import com.obtevan.reval.helper.GlideRequest;
import com.obtevan.reval.interfaces.DefaultListCallBack;
import com.obtevan.reval.model.ProductsMedia;
import com.obtevan.reval.ws.WebConstants;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.ArrayList;

public class AdapterProductMediaList extends RecyclerView.Adapter<AdapterProductMediaList.MyViewHolder> {
    private Context context;
    private ArrayList<ProductsMedia> arrayList;
    private DefaultListCallBack callBack;
    /**
     * View type for the trailing add-media cell.
     */
    private int VIEW_TYPE_DEFAULT = 0;
    /**
     * View type for a cell backed by an item in arrayList.
     */
    private int VIEW_TYPE_MEDIA = 1;


    public AdapterProductMediaList(Context context, ArrayList<ProductsMedia> arrayList, DefaultListCallBack callBack) {
        this.context = context;
        this.arrayList = arrayList;
        this.callBack = callBack;
    }


    /**
     * Adds one slot for the add cell while the list is below the limit. Example: with a limit of
     * 5, three items give 4 positions and five items give 5, so the add cell disappears once the
     * list is full.
     */
    @Override
    public int getItemCount() {
        int count = arrayList.size();
        return count < AppConstants.MAX_PRODUCT_MEDIA ? count + 1 : count;
    }

    /**
     * When the list is full there is no add cell, so every position is media; otherwise only the
     * position equal to the list size, one past the last item, is the add cell.
     */
    @Override
    public int getItemViewType(int position) {
        if (arrayList.size() == AppConstants.MAX_PRODUCT_MEDIA) {
            return VIEW_TYPE_MEDIA;
        }
        if (position == arrayList.size()) {
            return VIEW_TYPE_DEFAULT;
        } else {
            return VIEW_TYPE_MEDIA;
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_MEDIA) {
            ProductsMedia mediaItem = arrayList.get(position);
            // Media cells show the close icon, and show the play icon only for media that is not
            // an image.
            holder.closeImage.setVisibility(View.VISIBLE);
            String mediaUrl = mediaItem.getMedia_name();
            if (mediaItem.getMedia_type() == AppConstants.MEDIA_TYPE_IMAGE) {
                holder.playImage.setVisibility(View.GONE);
            } else {
                holder.playImage.setVisibility(View.VISIBLE);
            }

            GlideRequest<Drawable> glideRequest;
            // A nonzero id loads from the product-media base URL, using the modified time as the
            // cache signature so that an edited item is fetched again. Id 0 treats media_name as a
            // local path and loads it as a File.
            if (mediaItem.getId() != 0) {
                String url = WebConstants.URL_IMAGE_PRODUCT + mediaItem.getMedia_name();
                glideRequest = GlideApp.with(context).load(url).signature(new ObjectKey(mediaItem.getModified_at()));
            } else {
                File file = new File(mediaUrl);
                glideRequest = GlideApp.with(context).load(file);
            }
            glideRequest.placeholder(new ColorDrawable(Color.TRANSPARENT)).into(holder.productImage);
        } else {
            // The add cell hides both overlay icons and shows the add-media drawable as its
            // background.
            holder.closeImage.setVisibility(View.GONE);
            holder.playImage.setVisibility(View.GONE);
            holder.productImage.setVisibility(View.VISIBLE);
            holder.productImage.setBackgroundResource(R.drawable.icon_add_media);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_product_media, parent, false);
        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView productImage;
        ImageView closeImage;
        ImageView playImage;

        private MyViewHolder(View view) {
            super(view);
            //init views
            productImage = view.findViewById(R.id.imgProduct);
            playImage = view.findViewById(R.id.imgPlay);
            closeImage = view.findViewById(R.id.imgClose);
            closeImage.setOnClickListener(this);
            playImage.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Without a callback, every tap is ignored.
            if (callBack == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.imgClose:
                    // The close and play icons are made visible only on media cells, so the
                    // adapter position here indexes a real item.
                    callBack.onDelete(arrayList.get(getAdapterPosition()), getAdapterPosition());
                    break;
                case R.id.imgPlay:
                    callBack.onView(arrayList.get(getAdapterPosition()), getAdapterPosition());
                    break;
                default:
                    // A row tap on a media cell does nothing; only the add cell reports, with a
                    // null item and position 0.
                    if (getItemViewType() == VIEW_TYPE_DEFAULT) {
                        callBack.onView(null, 0);
                    }
                    break;
            }
        }
    }
}
