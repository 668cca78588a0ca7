/*
 * RecyclerView adapter that shows saved addresses, each row with a swipe-revealed delete button
 * and, in place-order mode, a single-choice radio selection. It keeps the caller's list by
 * reference, so the caller edits that list and then asks for a refresh. Delete taps pass the item
 * and its position to the callback, which does the actual removal. The selected row's index is
 * kept here, and the owner reads it or adjusts it after a deletion.
 */
package com.obtevan.reval.addressselection;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.interfaces.DefaultListCallBack;
import com.obtevan.reval.model.AddressModel;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.util.ArrayList;

/*
Purpose:
    To show the list of all the addresses of users.

    */
public class AdapterAddressList extends RecyclerView.Adapter<AdapterAddressList.MyViewHolder> {


    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView addressType, address;
        ImageView checkbox;
        SwipeRevealLayout swipeLayout;


        private MyViewHolder(View view) {
            super(view);
            checkbox = view.findViewById(R.id.imgCheckbox);
            addressType = view.findViewById(R.id.txtAddressType);
            address = view.findViewById(R.id.txtAddress);
            swipeLayout = view.findViewById(R.id.swipeLayout);
            view.findViewById(R.id.btnDelete).setOnClickListener(this);

            // A single helper is shared by every row, so opening one row's swipe layout closes any
            // other row that is open.
            binderHelper.setOpenOnlyOne(true);

            // This reads isPlaceOrder, which the constructor sets before any holder exists. Only
            // in place-order mode does tapping the row's main content select it.
            if (isPlaceOrder) {
                checkbox.setVisibility(View.VISIBLE);
                view.findViewById(R.id.layoutMainContent).setOnClickListener(this);
            } else {
                checkbox.setVisibility(View.GONE);
            }
        }


        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnDelete) {
                // A row being removed or laid out again has no adapter position yet.
                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;
                // Closes the revealed delete button with animation before the callback is asked to
                // remove the item.
                swipeLayout.close(true);
                callBack.onDelete(arrayList.get(getAdapterPosition()), getAdapterPosition());
                return;
            }
            // Records the tapped row, then redraws every row so the previously selected radio
            // button switches to deselected.
            selected_position = getAdapterPosition();
            notifyDataSetChanged();
        }
    }

    /**
     * Starts at 0, so the first address is preselected. After a delete the owner shifts this index
     * with setSelectedItemPosition.
     */
    private int selected_position = 0;
    private boolean isPlaceOrder = false;
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();
    private Context context;
    /**
     * This is the caller's list, not a copy, so items the caller adds or removes appear after it
     * notifies the adapter.
     */
    private ArrayList<AddressModel> arrayList;
    private DefaultListCallBack callBack;


    @Override
    public void onBindViewHolder(AdapterAddressList.MyViewHolder holder, final int position) {
        // Swipe state is keyed by position, so the row at position 3 uses the key "3". This lets a
        // recycled view get back the open or closed state of the row it now shows.
        binderHelper.bind(holder.swipeLayout, position + "");
        AddressModel model = arrayList.get(position);


        if (isPlaceOrder) {
            if (selected_position == position)
                holder.checkbox.setImageResource(R.drawable.radio_button_selected);
            else
                holder.checkbox.setImageResource(R.drawable.radio_button_deselected);
        }

        holder.addressType.setText(model.getAddress_type());

        // Extra address info goes through the format string only when it is present and non-empty;
        // otherwise just the address is shown.
        if (model.getAddress_info() != null && !model.getAddress_info().isEmpty())
            holder.address.setText(String.format(context.getString(R.string.str_format_address_order), model.getAddress(), model.getAddress_info()));
        else
            holder.address.setText(model.getAddress());
    }

    public AdapterAddressList(Context context, ArrayList<AddressModel> arrayList, DefaultListCallBack callBack, boolean isPlaceOrder) {
        this.context = context;
        this.arrayList = arrayList;
        this.callBack = callBack;
        this.isPlaceOrder = isPlaceOrder;
    }


    @Override
    public AdapterAddressList.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_address, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public int getSelectedItemPosition() {
        return selected_position;
    }

    public void setSelectedItemPosition(int selected_position) {
        this.selected_position = selected_position;
    }

}
