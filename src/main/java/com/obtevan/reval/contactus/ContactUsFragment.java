/*
 * Shows a contact screen whose three-option list comes from AdapterContactUs, and acts as that
 * adapter's DefaultCallBack for row taps. After inflation, onViewCreated looks up the views and
 * sets the heading font, then attaches the adapter and hides the progress bar. A tap at position 0
 * opens a WhatsApp chat link and a tap at 1 opens a mail composer, aimed at a Gmail activity when
 * one resolves. Either shows an alert instead when its app's package has no launchable activity. A
 * tap at 2 opens the dialer with the fixed number.
 */
package com.obtevan.reval.contactus;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.interfaces.DefaultCallBack;

import java.util.List;

public class ContactUsFragment extends Fragment implements DefaultCallBack {

    /**
     * Kept so initValues can look up views after onCreateView has returned.
     */
    View rootView;

    private RecyclerView recyclerCountactUs;
    private TextView txtReachOutOfUs;
    private ProgressBar actContactUsProgressBar;
    private AdapterContactUs adapterContactUs;

    public ContactUsFragment() {
    }

    public static ContactUsFragment newInstance() {
        return new ContactUsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contact_us, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initValues();
        bindContactUsList();
    }

    /**
     * A divider goes between rows. The adapter is created only on the first call; later calls, on a
     * recreated view, set it on the new list and hide the progress bar again.
     */
    private void bindContactUsList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // The divider follows the layout manager's orientation, vertical by default, so it is
        // drawn between rows.
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(recyclerCountactUs.getContext(),
                layoutManager.getOrientation());

        recyclerCountactUs.addItemDecoration(mDividerItemDecoration);

        if (adapterContactUs == null) {
            //Progress bar is set to visible by default in initValues method
            actContactUsProgressBar.setVisibility(View.GONE);
            // The activity is passed as the adapter's context, which it uses for session data,
            // images and strings.
            adapterContactUs = new AdapterContactUs(getActivity(), this);
            recyclerCountactUs.setAdapter(adapterContactUs);

        } else {
            actContactUsProgressBar.setVisibility(View.GONE);
            recyclerCountactUs.setAdapter(adapterContactUs);
        }
    }

    /**
     * Must run before bindContactUsList, which uses the views looked up here.
     */
    private void initValues() {
        recyclerCountactUs = (RecyclerView) rootView.findViewById(R.id.recyclerCountactUs);
        txtReachOutOfUs = (TextView) rootView.findViewById(R.id.txtReachOutOfUs);
        actContactUsProgressBar = (ProgressBar) rootView.findViewById(R.id.actContactUsProgressBar);
        actContactUsProgressBar.setVisibility(View.VISIBLE);

        setupFont();
    }

    private void setupFont() {
        SessionVariables session = SessionVariables.getInstance(getActivity());
        boolean isLanguageSelected = session.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
        String userLanguage = session.getStringData(SessionVariables.KEY_USER_LANGUAGE);

        Typeface tf = null;
        // Only a stored language choice equal to "ar" switches the heading to the condensed bold
        // font; otherwise the layout's typeface stays.
        if (isLanguageSelected && userLanguage.equals("ar")) {
            tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_swissra_condensed_bold.ttf");
            txtReachOutOfUs.setTypeface(tf);
        }

    }

    @Override
    public void onView(int position) {
        // Cases must follow the adapter's row order; any other position, such as -1, does nothing.
        switch (position) {
            case 0:
                // If the app cannot be launched, an alert explains why instead of firing an intent
                // nothing would handle.
                if (isPackageInstalled(getActivity(), "com.whatsapp"))
                    openWhatsApp();
                else
                    ViewUtils.showAlertMsg(getActivity(), null, getString(R.string.whatsapp_message));
                break;
            case 1:
                if (isPackageInstalled(getActivity(), "com.google.android.gm"))
                    openMail();
                else
                    ViewUtils.showAlertMsg(getActivity(), null, getString(R.string.email_message));
                break;
            case 2:
                openCalling();
                break;
        }

    }

    /**
     * Used only by openCalling, where ACTION_DIAL fills in the dialer without placing the call.
     */
    private static final String PHONE = "+1(555) 01 00 100";

    public void openWhatsApp() {
        // Any exception from startActivity, such as no activity handling the link, is printed and
        // the tap has no visible effect.
        try {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            // The text parameter is empty, so the chat opens with no pre-filled message.
            String url = "http://api.whatsapp.com/send?phone=" + "+1555 01 00 100" + "&text=" + "";
            sendIntent.setData(Uri.parse(url));
            startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openMail() {
        // EXTRA_EMAIL takes a String array of recipient addresses.
        String[] EMAIL = {"contact@shop.example"};

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, EMAIL);
        emailIntent.setType("text/plain");

        final PackageManager pm = getActivity().getPackageManager();
        // Flags 0 lists every activity that accepts a plain-text ACTION_SEND.
        final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
        ResolveInfo best = null;

        // The last matching activity wins. A match is a package ending in ".gm" or an activity
        // name containing "gmail". With no match, the intent stays implicit and the system picks
        // or offers a handler.
        for (final ResolveInfo info : matches)
            if (info.activityInfo.packageName.endsWith(".gm") ||
                    info.activityInfo.name.toLowerCase().contains("gmail"))
                best = info;
        if (best != null)
            emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);

        startActivity(emailIntent);
    }

    /**
     * Returns true only when the package has a launch intent and that intent resolves to at least
     * one default activity. An absent package gives a null launch intent and so false.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        Intent appStartIntent = pm.getLaunchIntentForPackage(packagename);
        if (null != appStartIntent) {
            return !pm.queryIntentActivities(appStartIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
        }
        return false;
    }

    private void openCalling() {
        Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
        phoneIntent.setData(Uri.parse("tel:" + PHONE));
        startActivity(phoneIntent);
    }
}
