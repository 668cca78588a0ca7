/*
 * Shows seller order rows in a RecyclerView, binding each MyOrder to a ViewHolderSellerOrder built
 * with the same context, pending flag and callback. The caller's list is kept by reference, so
 * removeRecord and updateRecord also change it.
 */
package com.obtevan.reval.myorder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtevan.reval.R;
import com.obtevan.reval.interfaces.OrderListCallBack;
import com.obtevan.reval.model.MyOrder;

import java.util.ArrayList;

public class AdapterSellerOrderList extends RecyclerView.Adapter<ViewHolderSellerOrder> {

    private Context context;
    private ArrayList<MyOrder> arrayList;
    private OrderListCallBack callBack;
    private boolean isPendingOrder;

    public AdapterSellerOrderList(Context context, ArrayList<MyOrder> arrayList, boolean isPendingOrder, OrderListCallBack callBack) {
        this.context = context;
        this.arrayList = arrayList;
        this.callBack = callBack;
        this.isPendingOrder = isPendingOrder;
    }

    /**
     * notifyItemRemoved tells the RecyclerView that only this row left, so it can animate the
     * removal and shift later rows up by one. For example, removing index 2 from five orders
     * leaves four, and the order that was at index 3 is now at 2.
     */
    void removeRecord(int position) {
        this.arrayList.remove(position);
        notifyItemRemoved(position);
    }

    void updateRecord(int position, MyOrder order) {
        this.arrayList.set(position, order);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderSellerOrder holder, int position) {
        holder.bind(arrayList.get(position));
    }

    @Override
    public ViewHolderSellerOrder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_seller_order_pending, parent, false);
        return new ViewHolderSellerOrder(view, context, this.isPendingOrder, this.callBack);
    }


}
