/*
 * Feeds a RecyclerView with customer order rows. Each row is inflated from cell_customer_order and
 * filled by ViewHolderCustomerOrder.bind with the MyOrder at that position. The pending flag,
 * callback and image size given to the constructor are passed unchanged to every holder. The list
 * is held by reference, so deleteRecord and updateRecord change the caller's list as well, and
 * each redraws the whole list.
 */
package com.obtevan.reval.myorder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtevan.reval.R;
import com.obtevan.reval.interfaces.OrderListCallBack;
import com.obtevan.reval.model.MyOrder;

import java.util.ArrayList;

public class AdapterCustomerOrderList extends RecyclerView.Adapter<ViewHolderCustomerOrder> {

    private Context context;
    private ArrayList<MyOrder> arrayList;
    private OrderListCallBack callBack;
    private boolean isPendingOrder;
    private int imageWidth = 0;
    private int imageHeight = 0;

    /**
     * Width comes before height here, but onCreateViewHolder hands them to the holder height first.
     */
    public AdapterCustomerOrderList(Context context, ArrayList<MyOrder> arrayList, boolean isPendingOrder, OrderListCallBack callBack, int imageWidth, int imageHeight) {
        this.context = context;
        this.arrayList = arrayList;
        this.callBack = callBack;
        this.isPendingOrder = isPendingOrder;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }


    /**
     * Throws IndexOutOfBoundsException for a position outside 0..size-1. notifyDataSetChanged
     * rebinds every visible row instead of animating the single removal.
     */
    public void deleteRecord(int position) {
        arrayList.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolderCustomerOrder holder, int position) {
        holder.bind(arrayList.get(position));
    }

    @Override
    public ViewHolderCustomerOrder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself. viewType is
        // ignored, so every row uses the same layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_customer_order, parent, false);
        return new ViewHolderCustomerOrder(view, this.context, this.isPendingOrder, this.callBack, this.imageHeight, this.imageWidth);
    }


    public void updateRecord(int position, MyOrder myOrder) {
        arrayList.set(position, myOrder);
        notifyDataSetChanged();
    }
}
