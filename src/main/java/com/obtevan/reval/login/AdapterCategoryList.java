/*
 * Shows category models in a RecyclerView. Each cell is inflated from one layout, and each holder
 * is given the callback and the two icon sizes when it is created. On every bind a holder receives
 * its model together with the adapter's current selected position.
 */
package com.obtevan.reval.login;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtevan.reval.R;
import com.obtevan.reval.interfaces.DefaultListCallBack;
import com.obtevan.reval.model.CategoryModel;

import java.util.ArrayList;

public class AdapterCategoryList extends RecyclerView.Adapter<ViewHolderCategory> {

    private Context context;
    private ArrayList<CategoryModel> arrayList;
    private DefaultListCallBack callBack;
    /**
     * -1 means no selection. Every bound row receives this value, so after changing it the caller
     * must notify the adapter before the rows redraw.
     */
    private int selected_position = -1;
    /**
     * The icon sizes reach holders only in onCreateViewHolder, so the setters affect only holders
     * created after they are called.
     */
    private int categoryIconSize = -1;
    private int categorySelectedIconSize = -1;

    public AdapterCategoryList(Context context, ArrayList<CategoryModel> arrayList,
                               DefaultListCallBack callBack) {
        this.context = context;
        this.arrayList =arrayList;
        this.callBack =callBack;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolderCategory holder, int position) {
        holder.bind(arrayList.get(position), selected_position);
    }

    @Override
    public ViewHolderCategory onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_category, parent, false);
        return new ViewHolderCategory(context, view, callBack, categoryIconSize, categorySelectedIconSize);
    }

    public void setCategoryIconSize(int categoryIconSize) {
        this.categoryIconSize = categoryIconSize;
    }

    public void setCategorySelectedIconSize(int categorySelectedIconSize) {
        this.categorySelectedIconSize = categorySelectedIconSize;
    }

    public void setSelected_position(int selected_position) {
        this.selected_position = selected_position;
    }
}
