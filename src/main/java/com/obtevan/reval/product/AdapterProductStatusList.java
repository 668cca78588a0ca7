/*
 * Lists stock entries for one product: each row shows a date, a sold count and an available count
 * from one Products item, and every row shares the product title. The title and total quantity
 * come from the constructor and are written into each holder once, when it is created.
 * onBindViewHolder then fills the per-row values.
 */
package com.obtevan.reval.product;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.helper.DateUtils;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.model.Products;

import java.util.ArrayList;

public class AdapterProductStatusList extends RecyclerView.Adapter<AdapterProductStatusList.MyViewHolder> {
    private Context context;
    private ArrayList<Products> arrayList;
    private String productTitle, totalQty;


    public AdapterProductStatusList(Context context, ArrayList<Products> arrayList, String productTitle, int totalQty) {
        this.context = context;
        this.arrayList = arrayList;
        this.productTitle = productTitle;
        // Stored as a string because it is used only as TextView text.
        this.totalQty = String.valueOf(totalQty);
    }


    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Products product = arrayList.get(position);
        holder.soldText.setText(String.valueOf(product.getSold()));
        // created_at goes through SessionVariables.replaceArabicNumbers, then UTC-to-local
        // conversion, and is then formatted with an English month name.
        holder.dateText.setText(DateUtils.dateWithNameInEnglish(DateUtils.UTCTOLocal(SessionVariables.replaceArabicNumbers(product.getCreated_at()))));
        // On every bind, this overwrites the total that the holder's constructor wrote.
        holder.totalText.setText(String.valueOf(product.getAvailable()));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_product_status, parent, false);
        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        TextView totalText;
        TextView soldText;
        TextView itemNameText;

        private MyViewHolder(View view) {
            super(view);
            //init views
            dateText = view.findViewById(R.id.txtDate);
            itemNameText = view.findViewById(R.id.txtItemName);
            totalText = view.findViewById(R.id.txtTotal);
            soldText = view.findViewById(R.id.txtSold);
            // Set once per holder rather than on each bind, because every row shows the same
            // title.
            itemNameText.setText(productTitle);
            totalText.setText(totalQty);
        }
    }
}
