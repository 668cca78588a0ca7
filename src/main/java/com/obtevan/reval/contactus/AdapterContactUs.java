/*
 * Supplies a fixed three-row list of contact options to a RecyclerView, each row showing an icon
 * loaded through Glide and a text label, both chosen by position 0, 1 or 2. Each row's view holder
 * handles taps on the whole row and passes the row's adapter position to the DefaultCallBack given
 * at construction. The receiver must map the same positions to the same actions. The holder sets
 * an Arabic font on the label when the session holds a selected language of "ar".
 */
package com.obtevan.reval.contactus;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.helper.GlideApp;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.interfaces.DefaultCallBack;

import java.util.ArrayList;

public class AdapterContactUs extends RecyclerView.Adapter<AdapterContactUs.MyViewHolder> {

    private Context context;
    private ArrayList<Integer> arrayList;
    private DefaultCallBack callBack;

    String userLanguage;

    /**
     * The context is used to read session settings, load images and resolve strings, so it must
     * stay valid while rows are bound.
     */
    public AdapterContactUs(Context context, DefaultCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    @Override
    public AdapterContactUs.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_contact_us, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        userLanguage = SessionVariables.getInstance(context).getUserLanguage();

        // getItemCount returns 3, so only positions 0 to 2 reach these branches; the placeholder
        // shows until Glide has loaded the drawable.
        if (position == 0) {
            GlideApp.with(context).load(R.drawable.icon_whatsapp_us).placeholder(R.drawable.icon_profile_placeholder).into(holder.icon);
        } else if (position == 1) {
            GlideApp.with(context).load(R.drawable.icon_email_us).placeholder(R.drawable.icon_profile_placeholder).into(holder.icon);
        } else if (position == 2) {
            GlideApp.with(context).load(R.drawable.icon_call_us).placeholder(R.drawable.icon_profile_placeholder).into(holder.icon);
        }

        // Label order must match the icon order above and the position switch in the callback's
        // receiver.
        if (position == 0) {
            holder.label.setText(context.getString(R.string.whatsapp_us));
        } else if (position == 1) {
            holder.label.setText(context.getString(R.string.email_us));
        } else if (position == 2) {
            holder.label.setText(context.getString(R.string.call_us));
        }
    }

    @Override
    public int getItemCount() {
        // Fixed count; adding a row needs a new branch in both position chains of onBindViewHolder
        // and a matching case in the receiver.
        return 3;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView label;
        ImageView icon;

        private MyViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.imgIconContactUs);
            label = (TextView) view.findViewById(R.id.txtContactUsName);

            // The holder itself listens for taps on the whole row view, not only the icon or
            // label.
            view.setOnClickListener(this);
            setupFont();
        }

        /**
         * Runs once per holder, from its constructor, so a language change reaches only holders
         * created after it.
         */
        private void setupFont() {
            SessionVariables session = SessionVariables.getInstance(context);
            boolean isLanguageSelected = session.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
            String userLanguage = session.getStringData(SessionVariables.KEY_USER_LANGUAGE);

            Typeface tf = null;
            // Example: selected true with language "ar" gives the medium Arabic font; any other
            // pair leaves the label in the layout's typeface.
            if (isLanguageSelected && userLanguage.equals("ar")) {
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/arbfonts_swissra_medium.ttf");
                label.setTypeface(tf);
            }

        }

        @Override
        public void onClick(View view) {
            final int id = view.getId();

            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) for a holder no longer
            // bound; the fragment's switch has no case for it.
            callBack.onView(getAdapterPosition());

        }
    }

}
