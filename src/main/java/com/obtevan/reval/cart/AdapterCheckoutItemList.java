/*
 * Read-only RecyclerView adapter that shows CartRealm rows with the cell_checkout layout. Each
 * ViewHolderCheckoutItem gets the adapter's context and binds the row at its position, and no
 * callback is passed, so rows send no actions back.
 */
package com.obtevan.reval.cart;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtevan.reval.R;
import com.obtevan.reval.localdb.model.CartRealm;

import java.util.ArrayList;

public class AdapterCheckoutItemList extends RecyclerView.Adapter<ViewHolderCheckoutItem> {
    private Context context;
    private ArrayList<CartRealm> arrayList;

    /**
     * The list is held by reference, so the owner's later changes appear once a notify method is
     * called.
     */
    public AdapterCheckoutItemList(Context context, ArrayList<CartRealm> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolderCheckoutItem holder, int position) {
        holder.bind(arrayList.get(position));
    }

    @Override
    public ViewHolderCheckoutItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_checkout, parent, false);
        return new ViewHolderCheckoutItem(context, view);
    }

}
