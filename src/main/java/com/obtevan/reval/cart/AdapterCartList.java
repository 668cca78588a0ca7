/*
 * RecyclerView adapter that shows CartRealm rows with the cell_cart layout and gives each
 * ViewHolderCart the callback, so row actions reach the owner. The list is shared by reference
 * with the owner, which changes it and then calls deleteRow or updateRecord to refresh.
 */
package com.obtevan.reval.cart;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtevan.reval.R;
import com.obtevan.reval.interfaces.CartListCallBack;
import com.obtevan.reval.localdb.model.CartRealm;

import java.util.ArrayList;

public class AdapterCartList extends RecyclerView.Adapter<ViewHolderCart> {
    private Context context;
    private ArrayList<CartRealm> arrayList;
    private CartListCallBack callBack;

    public AdapterCartList(Context context, ArrayList<CartRealm> arrayList, CartListCallBack callBack) {
        this.context = context;
        this.arrayList = arrayList;
        this.callBack = callBack;
    }

    /**
     * Only notifies the view, so the caller must already have removed the item at pos from the
     * shared list to keep getItemCount in step.
     */
    public void deleteRow(int pos) {
        notifyItemRemoved(pos);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolderCart holder, int position) {
        holder.bind(arrayList.get(position));
    }

    @Override
    public ViewHolderCart onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_cart, parent, false);
        return new ViewHolderCart(context, view, callBack);
    }

    public void updateRecord(int position) {
        notifyItemChanged(position);
    }
}
