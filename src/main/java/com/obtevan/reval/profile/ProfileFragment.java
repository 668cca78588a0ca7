/*
 * Shows the signed-in user's profile using values stored in the session, and lets the user ask the
 * server to resend the email verification message. onViewCreated binds views and fonts once, then
 * onResume re-reads the session each time the screen returns, so values written there elsewhere
 * appear again. Tapping the grey email badge starts a request; its callback shows the server
 * message, copies any returned user into the session and redraws the badge. A shared
 * pendingRequests counter goes up before each request and down when it is answered or fails to
 * start, and it decides when the progress bar and dialog are hidden.
 */
package com.obtevan.reval.profile;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtevan.reval.DashboardActivity;
import com.obtevan.reval.R;
import com.obtevan.reval.customcontrols.SimpleRatingBar;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.GlideApp;
import com.obtevan.reval.helper.GlideRequest;
import com.obtevan.reval.helper.GlideRequests;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.model.User;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.ProfileRequest;
import com.obtevan.reval.ws.responses.ResponseParent;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * The one instance serves as click listener for every clickable view and as the callback passed to
 * WebserviceWrapper, so all results arrive in onResponse.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener, WebserviceWrapper.WebserviceResponse {

    private final String TAG = ProfileFragment.class.getSimpleName();
    private Button btnEditProfile;
    View rootView;
    ProgressBar progressBar;
    /**
     * Read once in initViews and compared with "ar" and "en"; onViewCreated runs before onResume,
     * so it is set before setProfileDetails uses it.
     */
    String language;
    private TextView txtToolbarTitle;
    /**
     * Number of requests started but not yet answered; hideProgressIfIdle hides progress only once
     * this reaches zero or below.
     */
    int pendingRequests = 0;
    TextView phoneText;

    public ProfileFragment() {
        // Required empty public constructor
    }

    /**
     * @return A new instance of fragment ProfileFragment.
     */
    public static ProfileFragment newInstance() {
        // The bundle is empty and no arguments are read back, so this equals calling the
        // constructor.
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field because every later method looks up its child views through it.
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before onResume, because setProfileDetails needs language and the view fields
        // set here.
        initViews();
    }

    @Override
    public void onResponse(int requestCode, Object responseObject, Exception exception) {
        // Decremented for every callback, success or failure, to balance the increment in
        // callApiSendVerificationMail; with one request in flight it goes 1 to 0 and the progress
        // is hidden.
        pendingRequests--;
        hideProgressIfIdle();
        // Only the verification-email code is acted on; a null result with no exception shows
        // nothing.
        if (responseObject != null) {
            switch (requestCode) {

                case WebConstants.SEND_VERIFICATION_EMAIL:
                    onResponseSendVerificationEmail(responseObject);
                    break;

                default:
                    break;
            }
        } else {
            if (exception != null) {
                onErrorResponse(exception);
            }
        }
    }

    /**
     * Hides the bar directly, whatever the counter; only unknown-host and timeout errors produce a
     * toast, others pass silently.
     */
    public void onErrorResponse(Exception exception) {

        progressBar.setVisibility(View.GONE);

        if (exception instanceof UnknownHostException) {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));

        } else if (exception instanceof SocketTimeoutException) {
            ViewUtils.showToast(getActivity(), getString(R.string.timeout));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the screen always reflects the current session values.
        setProfileDetails();
    }

    private void initViews() {

        progressBar = (ProgressBar) rootView.findViewById(R.id.actProfileFragmentProgressBar);
        language = SessionVariables.getInstance(getContext()).getUserLanguage();
        phoneText = (TextView) rootView.findViewById(R.id.txtPhone);
        txtToolbarTitle = (TextView) rootView.findViewById(R.id.txtToolbarTitle);

        rootView.findViewById(R.id.imgOverflow).setOnClickListener(this);
        btnEditProfile = (Button) rootView.findViewById(R.id.btnEditProfile);
        btnEditProfile.setOnClickListener(this);
        // Cover and overlay start hidden; for non-customer roles setProfileDetails and the image
        // listener make them visible again.
        rootView.findViewById(R.id.imgSellerCoverOverlay).setVisibility(View.GONE);
        rootView.findViewById(R.id.imgSellerCover).setVisibility(View.GONE);

        // Only the Arabic language gets the custom gravity and the two asset fonts; other
        // languages keep the layout defaults.
        if (language.equals("ar")) {
            phoneText.setGravity(SessionVariables.getGravity(getContext()));
            Typeface face = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/arbfonts_swissra_medium.ttf");
            Typeface faceBold = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/arbfonts_swissra_condensed_bold.ttf");
            btnEditProfile.setTypeface(face);
            txtToolbarTitle.setTypeface(faceBold);
        }
    }

    private void callApiSendVerificationMail() {
        // Checked before counting, so no increment is made for a request that never starts.
        if (!Utility.isConnected(getActivity())) {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
            return;
        }

        try {
            // Incremented before the call starts so the decrement in onResponse always has a
            // matching increment.
            pendingRequests++;
            progressBar.setVisibility(View.VISIBLE);

            ProfileRequest request = new ProfileRequest(getActivity());
            request.setUserId(SessionVariables.getInstance(getActivity()).getSesstionUserId());

            WebserviceWrapper webserviceWrapper =
                    new WebserviceWrapper(getActivity(), request, this, true);
            // Runs asynchronously; the result comes back through onResponse with this request
            // code.
            webserviceWrapper.new WebserviceCaller().execute(WebConstants.SEND_VERIFICATION_EMAIL);
        } catch (Exception e) {
            // If building or starting the call throws, the increment is undone so the progress bar
            // does not stay up.
            pendingRequests--;
            hideProgressIfIdle();
        }
    }

    private void onResponseSendVerificationEmail(Object responseObject) {
        try {
            if (responseObject != null) {
                ResponseParent response = (ResponseParent) responseObject;
                // The server message is shown even when the status is FAILED.
                ViewUtils.showAlertMsg(getActivity(), null, response.getMessage());

                // The session is overwritten only when the status is not FAILED and a user is
                // included; a null home address is stored as an empty string, the other fields as
                // returned.
                if ((response.getStatus() != WebConstants.ResponseStatus.FAILED)
                        && (response.getUser() != null)) {

                    SessionVariables session = SessionVariables.getInstance(getActivity());
                    User user = response.getUser();

                    session.putStringData(SessionVariables.KEY_FIRST_NAME, user.getFirst_name());
                    session.putStringData(SessionVariables.KEY_LAST_NAME, user.getLast_name());
                    session.putIntegerData(SessionVariables.KEY_USER_ROLE_ID, user.getRole_id());
                    session.putStringData(SessionVariables.KEY_EMAIL, user.getEmail());
                    session.putStringData(SessionVariables.KEY_CONTACT_NO, user.getPhone_number());
                    session.putStringData(SessionVariables.KEY_MODIFIED_DATE, user.getModified_at());
                    session.putStringData(SessionVariables.KEY_PROFILE_PIC, user.getProfile_image());
                    session.putStringData(SessionVariables.KEY_COVER_PIC, user.getCover_image());
                    session.putStringData(SessionVariables.KEY_ADDRESS,
                            user.getHome_address() == null ? "" : user.getHome_address());
                    session.putStringData(SessionVariables.KEY_USER_DESC, user.getUser_desc());
                    session.putIntegerData(SessionVariables.KEY_IS_VERIFY_EMAIL, user.getIs_verify_email());
                    session.putIntegerData(SessionVariables.KEY_IS_VERIFY_PHONE, user.getIs_verify_phone());

                    // Redraws the badge from the new values; once the email is verified the badge
                    // turns green and stops responding to taps.
                    setVerificationDetails();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even if the cast or a session write throws; onResponse has already decremented,
            // so this only repeats the idle check.
            hideProgressIfIdle();
        }
    }

    /**
     * Uses <= 0 rather than == 0, so progress is also hidden if the counter has dropped below
     * zero.
     */
    void hideProgressIfIdle() {
        if (pendingRequests <= 0) {
            ViewUtils.dismissProgressDialog();
            progressBar.setVisibility(View.GONE);
        }
    }

    private void setProfileDetails() {
        SessionVariables session = SessionVariables.getInstance(getActivity());

        // URL is the profile image base plus the stored file name; the signature keyed on the
        // modified date makes Glide reuse its cache until that date changes.
        String userImageUrl = WebConstants.URL_IMAGE_PROFLE + session.getStringData(
                SessionVariables.KEY_PROFILE_PIC);

        GlideApp.with(getActivity())
                .load(userImageUrl)
                .signature(new ObjectKey(session.getStringData(SessionVariables.KEY_MODIFIED_DATE)))
                .placeholder(R.drawable.icon_profile_placeholder)
                .transform(new CircleCrop())
                .into((ImageView) rootView.findViewById(R.id.imgProfilePic));

        ((TextView) rootView.findViewById(R.id.txtUserName)).setText(String.format("%s %s", session.getStringData(
                SessionVariables.KEY_FIRST_NAME), session.getStringData(SessionVariables.KEY_LAST_NAME)));
        ((TextView) rootView.findViewById(R.id.txtUserEmail)).setText(session.getStringData(SessionVariables.KEY_EMAIL));
        ((TextView) rootView.findViewById(R.id.txtStoreName)).setText(session.getStringData(SessionVariables.KEY_STORE_NAME));
        ((TextView) rootView.findViewById(R.id.txtLocation)).setText(session.getStringData(SessionVariables.KEY_ADDRESS));

        // Both language branches below set the same formatted text.
        String mobile = session.getStringData(SessionVariables.KEY_CONTACT_NO);
        mobile = Utility.formatContactNumber(mobile);

        if (language.equals("en")) {
            ((TextView) rootView.findViewById(R.id.txtPhone)).setText(mobile);
        } else {
            ((TextView) rootView.findViewById(R.id.txtPhone)).setText(mobile);
        }

        // Always hidden; for non-customer roles the location is shown through txtLocation instead.
        rootView.findViewById(R.id.txtAddress).setVisibility(View.GONE);

        // role 2 has no rating or store cover
        if (session.getIntegerData(SessionVariables.KEY_USER_ROLE_ID) == AppConstants.USER_ROLE_CUSTOMER) {
            // Only the rating is hidden here; the cover stays hidden from initViews, and store
            // name and location keep their existing visibility.
            rootView.findViewById(R.id.ratingbar).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.ratingbar).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.txtStoreName).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.txtLocation).setVisibility(View.VISIBLE);

            ((SimpleRatingBar) rootView.findViewById(R.id.ratingbar)).setRating(
                    session.getFloatData(SessionVariables.KEY_RATING));

            // Shown before loading; the listener then hides cover and overlay on failure or shows
            // both on success, and returning false lets Glide still update the image view.
            rootView.findViewById(R.id.imgSellerCover).setVisibility(View.VISIBLE);

            GlideRequests glide = GlideApp.with(getActivity());
            GlideRequest<Drawable> request;

            String storeCoverUrl = WebConstants.URL_IMAGE_STORE + session.getStringData(
                    SessionVariables.KEY_COVER_PIC);

            // An empty cover name loads the bundled bg drawable without a listener, so the overlay
            // stays hidden in that case.
            if (!session.getStringData(SessionVariables.KEY_COVER_PIC).isEmpty()) {
                request = glide.load(storeCoverUrl)
                        .signature(new ObjectKey(session.getStringData(SessionVariables.KEY_MODIFIED_DATE)))
                        .placeholder(new ColorDrawable(Color.TRANSPARENT))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                        Target<Drawable> target, boolean isFirstResource) {
                                rootView.findViewById(R.id.imgSellerCoverOverlay).setVisibility(View.GONE);
                                rootView.findViewById(R.id.imgSellerCover).setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model,
                                                           Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                rootView.findViewById(R.id.imgSellerCoverOverlay).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.imgSellerCover).setVisibility(View.VISIBLE);
                                return false;
                            }
                        });
            } else {
                request = glide.load(R.drawable.bg)
                        .placeholder(new ColorDrawable(Color.TRANSPARENT));
            }

            // Both branches end in the same target, the seller cover view.
            request.into((ImageView) rootView.findViewById(R.id.imgSellerCover));
        }

        // Refreshed on each resume so the badge follows the session's verification flag.
        setVerificationDetails();
    }

    private void setVerificationDetails() {
        SessionVariables session = SessionVariables.getInstance(getActivity());

        // The value 1 marks a verified email: green badge, no click handler; any other value gives
        // a grey, tappable badge that sends the mail.
        if (session.getIntegerData(SessionVariables.KEY_IS_VERIFY_EMAIL) == 1) {
            ((ImageView) rootView.findViewById(R.id.imgEmailApprove)).setImageResource(
                    R.drawable.icon_approve_green);
            rootView.findViewById(R.id.imgEmailApprove).setOnClickListener(null);
        } else {
            ((ImageView) rootView.findViewById(R.id.imgEmailApprove)).setImageResource(
                    R.drawable.icon_approve_grey);
            rootView.findViewById(R.id.imgEmailApprove).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnEditProfile:
                // When the edit screen closes, onResume re-reads the session, so edits saved there
                // show up.
                EditProfileActivity.openActivityForResult(getActivity(), AppConstants.REQUEST_EDIT);
                break;

            case R.id.imgOverflow:
                ((DashboardActivity) getActivity()).toggleDrawer();
                break;

            case R.id.imgEmailApprove:
                // Reachable only while setVerificationDetails has attached the listener, which
                // happens only when the email is unverified.
                callApiSendVerificationMail();
                break;

            default:
                break;
        }
    }
}
