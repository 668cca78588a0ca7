/*
 * Lists emirates, binding each row with its model and one shared list of selected ids. Taps are
 * reported through the callback given to every holder.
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

public class AdapterEmiratesList extends RecyclerView.Adapter<ViewHolderEmirate> {

    private Context context;
    private ArrayList<EmirateModel> arrayList;
    /**
     * Starts empty so rows can bind before any selection is set. setArrayIds keeps the caller's
     * reference, so changes made to that list appear on the next bind.
     */
    private ArrayList<String> arrayIds = new ArrayList<>();
    private EmirateSelectionCallBack callBack;

    public AdapterEmiratesList(Context context,
                                ArrayList<EmirateModel> arrayList, EmirateSelectionCallBack callBack) {
        this.context = context;
        this.arrayList =arrayList;
        this.callBack =callBack;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolderEmirate holder, int position) {
        holder.bind(arrayList.get(position), arrayIds);
    }

    @Override
    public ViewHolderEmirate onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_emirate, parent, false);
        return new ViewHolderEmirate(context, view, callBack);
    }

    public void setArrayIds(ArrayList<String> arrayIds) {
        this.arrayIds = arrayIds;
    }
}
