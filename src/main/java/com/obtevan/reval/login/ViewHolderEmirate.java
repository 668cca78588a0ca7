/*
 * Binds one emirate row as a checkbox labelled in the session language. The checked state comes
 * from whether the emirate's id, as a string, is in the caller's selectedItems list, and clicks go
 * with the current adapter position to the EmirateSelectionCallBack.
 */
package com.obtevan.reval.login;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.obtevan.reval.R;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.interfaces.EmirateSelectionCallBack;
import com.obtevan.reval.model.EmirateModel;

import java.util.ArrayList;

public class ViewHolderEmirate extends RecyclerView.ViewHolder {

    Context context;
    CheckBox emirateCheckBox;
    private EmirateSelectionCallBack callBack;
    String language;

    public ViewHolderEmirate(Context _context, View itemView, EmirateSelectionCallBack _callBack) {
        super(itemView);
        this.context = _context;
        this.callBack = _callBack;
        language = SessionVariables.getInstance(context).getUserLanguage();

        emirateCheckBox = itemView.findViewById(R.id.checkName);
    }

    public void bind(final EmirateModel emirate, ArrayList<String> selectedItems) {

        if(language.equals("en")) {
            emirateCheckBox.setText(emirate.getEmirate_name_en());
        } else if(language.equals("ar")) {
            emirateCheckBox.setText(emirate.getEmirate_nam_ar());
        }
        // Ids are compared as strings, so id 7 matches only the entry "7"; setting false
        // explicitly clears a check left by an earlier row.
        if(selectedItems.contains(String.valueOf(emirate.getId()))) {
            emirateCheckBox.setChecked(true);
        } else {
            emirateCheckBox.setChecked(false);
        }

        emirateCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no callback, a click only toggles the box itself and nothing is reported.
                if(callBack!= null){
                    callBack.onSelectItem(emirate, getAdapterPosition());
                }
            }
        });
    }
}
