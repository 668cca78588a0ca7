/*
 * Lists emirates in a RecyclerView as single-choice radio rows and tracks the chosen one by
 * emirate id in selectedEmirateId. Binding checks a row's radio only when that row's id equals
 * this value. Tapping a row's radio or name updates the value, reports the row position to the
 * DefaultCallBack, stores the position in SessionVariables and redraws every row, so the previous
 * tick clears. The starting id comes from the constructor argument, not from session storage.
 */
package com.obtevan.reval.filter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.interfaces.DefaultCallBack;
import com.obtevan.reval.model.EmirateModel;

import java.util.ArrayList;

public class FilterEmirateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context mContext;
    ArrayList<EmirateModel> emirates;
    String userLanguage;
    private DefaultCallBack defaultCallBack;
    /**
     * selectedEmirateId holds an emirate id, not a position; it starts from the constructor
     * argument and changes on each tap.
     */
    long  savedEmirateId, selectedEmirateId;


    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final View mView;

        private TextView tvEmirateName;
        private RadioButton radioEmirate;
        private RelativeLayout relativeSelect;


        private ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            tvEmirateName = (TextView) mView.findViewById(R.id.tvEmirateName);
            relativeSelect = mView.findViewById(R.id.relativeSelect);
            radioEmirate = (RadioButton) mView.findViewById(R.id.radioEmirate);

            setupOnClickListener();
        }

        /**
         * All three views share this holder as their listener; onClick tells them apart by view
         * id.
         */
        private void setupOnClickListener() {

            tvEmirateName.setOnClickListener(this);
            relativeSelect.setOnClickListener(this);
            radioEmirate.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.radioEmirate:
                    selectedEmirateId = emirates.get(getAdapterPosition()).getId();
                    defaultCallBack.onView(getAdapterPosition());
                    // The position, not the id, is saved here, widened to long.
                    SessionVariables.getInstance(mContext).putLongData("select_emirate_position", getAdapterPosition());

                    break;

                case R.id.tvEmirateName:
                    selectedEmirateId = emirates.get(getAdapterPosition()).getId();
                    SessionVariables.getInstance(mContext).putLongData("select_emirate_position", getAdapterPosition());
                    defaultCallBack.onView(getAdapterPosition());
                    break;

                // Taps on relativeSelect land here and return before notifyDataSetChanged, so they
                // change nothing.
                default:
                    return;
            }
            // Rebinding every row is what unticks the previously chosen radio, since
            // onBindViewHolder recomputes each checked state from selectedEmirateId.
            notifyDataSetChanged();

        }
    }

    public FilterEmirateAdapter(Context context, ArrayList<EmirateModel> emirates, DefaultCallBack defaultCallBack, long selectedId) {
        this.mContext = context;
        this.emirates = emirates;
        userLanguage = SessionVariables.getInstance(mContext).getUserLanguage();
        this.defaultCallBack = defaultCallBack;
        savedEmirateId = SessionVariables.getInstance(mContext).getLongData(SessionVariables.KEY_SELECTED_EMIRATE_ID);
        selectedEmirateId = selectedId;
    }

    @Override
    public int getItemCount() {
        return emirates.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        // Only "en" and "ar" set the text; for any other language the name view keeps whatever
        // text it already had.
        if (userLanguage.equals("en")) {
            viewHolder.tvEmirateName.setText(emirates.get(position).getEmirate_name_en());

        } else if (userLanguage.equals("ar")) {
            viewHolder.tvEmirateName.setText(emirates.get(position).getEmirate_nam_ar());

        }
        // Example: with ids 3, 5 and 8 and selectedEmirateId 5, only the second row is checked; an
        // id matching no row leaves every row unchecked.
        if (selectedEmirateId == emirates.get(position).getId()) {
            viewHolder.radioEmirate.setChecked(true);
        } else {
            viewHolder.radioEmirate.setChecked(false);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_emirate_selection, parent, false);
        return new ViewHolder(view);
    }


}
