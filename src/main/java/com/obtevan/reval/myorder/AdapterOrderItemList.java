/*
 * A RecyclerView adapter that shows a list of Products, one cell_checkout row each. The list is
 * held by reference, so its current size is the item count. Every row holder gets the
 * constructor's context, and ViewHolderOrderItem.bind fills it from the product at its position.
 */
package com.obtevan.reval.myorder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtevan.reval.R;
import com.obtevan.reval.model.Products;

import java.util.ArrayList;

public class AdapterOrderItemList extends RecyclerView.Adapter<ViewHolderOrderItem> {
    private Context context;
    private ArrayList<Products> arrayList;

    public AdapterOrderItemList(Context context, ArrayList<Products> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolderOrderItem holder, int position) {
        holder.bind(arrayList.get(position));
    }

    @Override
    public ViewHolderOrderItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_checkout, parent, false);
        // The holder receives the adapter's context, not the parent's.
        return new ViewHolderOrderItem(context, view);
    }

}
