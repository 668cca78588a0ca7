/*
 * Adapts a list of Products to cells inflated from cell_my_product_list and leaves all per-item
 * display to ViewHolderSellerProduct. Each holder receives the adapter's context and
 * DefaultListCallBack when it is created. onBindViewHolder only hands the holder the product at
 * the bound position, so what a cell shows and what a tap does are decided in that holder.
 */
package com.obtevan.reval.findproduct;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtevan.reval.R;
import com.obtevan.reval.interfaces.DefaultListCallBack;
import com.obtevan.reval.model.Products;

import java.util.ArrayList;

public class AdapterSellerProductList extends RecyclerView.Adapter<ViewHolderSellerProduct> {

    private Context context;
    private ArrayList<Products> arrayList;
    private DefaultListCallBack callBack;

    public AdapterSellerProductList(Context context, ArrayList<Products> arrayList, DefaultListCallBack callBack) {
        this.context = context;
        this.arrayList = arrayList;
        this.callBack = callBack;
    }

    @Override
    public int getItemCount() {
        // The count reads the caller's list directly, so after changing that list the caller has
        // to notify the adapter.
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolderSellerProduct holder, int position) {
        holder.bind(arrayList.get(position));
    }

    @Override
    public ViewHolderSellerProduct onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_my_product_list, parent, false);
        return new ViewHolderSellerProduct(context,itemView, callBack);
    }
}
