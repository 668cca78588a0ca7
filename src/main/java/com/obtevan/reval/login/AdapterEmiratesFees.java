/*
 * Backs the list of emirates and their delivery fees. The owning screen adds, removes and replaces
 * entries in it, while each row reports edits and taps through the shared callback.
 */
package com.obtevan.reval.login;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtevan.reval.R;
import com.obtevan.reval.interfaces.EmirateSelectionCallBack;
import com.obtevan.reval.model.EmirateModel;

import java.util.ArrayList;

public class AdapterEmiratesFees extends RecyclerView.Adapter<ViewHolderEmirateFees> {

    private Context context;
    private ArrayList<EmirateModel> arrayList = new ArrayList<>();
    private EmirateSelectionCallBack callBack;

    AdapterEmiratesFees(Context context,
                        ArrayList<EmirateModel> arrayList, EmirateSelectionCallBack callBack) {
        this.context = context;
        // A null list keeps the adapter's own empty one.
        if (arrayList != null)
            this.arrayList = arrayList;
        this.callBack =callBack;
    }

    /**
     * Position must be a valid index; the removal animation is posted for that same row.
     */
    void removeItem(int position) {
        arrayList.remove(position);
        notifyItemRemoved(position);
    }

    void addItem(EmirateModel model) {
        arrayList.add(model);
        // The new item is appended, so its position is the last index: with 3 items before the
        // call, it lands at 3.
        notifyItemInserted(arrayList.size()-1);
    }

    /**
     * Swaps the element in place without a notify call, so no rebind is triggered for that row.
     */
    void updateItem(EmirateModel model, int position) {
        arrayList.set(position, model);
    }

    /**
     * Returns the live field rather than a copy, so callers read and change the adapter's own
     * data.
     */
    public ArrayList<EmirateModel> getArrayList() {
        return arrayList;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolderEmirateFees holder, int position) {
        holder.bind(arrayList.get(position));
    }

    @Override
    public ViewHolderEmirateFees onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_emirate_fees, parent, false);
        return new ViewHolderEmirateFees(context, view, callBack);
    }

    /**
     * Replaces the backing list without notifying, so the new list is shown only on the next
     * attach or data refresh.
     */
    public void setArrayList(ArrayList<EmirateModel> arrayList) {
        this.arrayList = arrayList;
    }
}
