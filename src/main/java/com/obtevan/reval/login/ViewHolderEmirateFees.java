/*
 * Binds one emirate row with its name in the session language and an editable delivery fee. Each
 * bind fills the fee field from the model and attaches a fresh TextWatcher, which reports every
 * edit with the emirate and the current adapter position to the EmirateSelectionCallBack.
 */
package com.obtevan.reval.login;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.interfaces.EmirateSelectionCallBack;
import com.obtevan.reval.model.EmirateModel;

public class ViewHolderEmirateFees extends RecyclerView.ViewHolder {

    Context context;
    private TextView txtEmirateName;
    private EditText edtEmirateFees;
    private EmirateSelectionCallBack callBack;
    private String selectedLanguage;
    /** The watcher of the current bind; a rebound row drops the one of its earlier emirate. */
    private TextWatcher feeWatcher;

    public ViewHolderEmirateFees(Context _context, View itemView, EmirateSelectionCallBack _callBack) {
        super(itemView);
        this.context = _context;
        this.callBack = _callBack;
        selectedLanguage = SessionVariables.getInstance(context).getUserLanguage();

        txtEmirateName = itemView.findViewById(R.id.txtEmirateName);
        edtEmirateFees = itemView.findViewById(R.id.edtEmirateFees);
    }

    public void bind(final EmirateModel emirate) {

        if(selectedLanguage.equals("en")) {
            txtEmirateName.setText(emirate.getEmirate_name_en());
        } else if(selectedLanguage.equals("ar")) {
            txtEmirateName.setText(emirate.getEmirate_nam_ar());
        }
        // Removing the old watcher before setText stops the new text from being reported against
        // the emirate this row showed earlier. Adding the new watcher only after setText keeps the
        // initial fill from being reported as an edit.
        edtEmirateFees.removeTextChangedListener(feeWatcher);
        edtEmirateFees.setText(emirate.getDelivery_fee());
        edtEmirateFees.addTextChangedListener(feeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Sends the whole field text after each change, so typing "15" reports "1" and
                // then "15"; with a null callback, edits are dropped.
                if(callBack!= null){
                    callBack.onTextChange(emirate, getAdapterPosition(), edtEmirateFees.getText().toString());
                }
            }
        });
    }
}
