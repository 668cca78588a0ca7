/*
 * Runs the welcome screen, which offers three ways in: guest, email and Facebook sign-in. Guest
 * login writes a fixed placeholder profile into SessionVariables and moves on. Facebook login goes
 * through LoginManager, whose result reaches callbackManager via onActivityResult and then
 * facebookCallback. That callback fetches the profile with a Graph request, downloads the picture
 * on a background thread and, back on the UI thread, asks the server whether the Facebook id is
 * registered. The reply arrives in onResponse, which either opens sign-up with the collected
 * fields or stores the returned user and picks the next screen by role and verification state. The
 * profile fields and deviceId are shared across these callbacks and must be filled before
 * callApiCheckFBIdExist runs.
 */
package com.obtevan.reval.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtevan.reval.DashboardActivity;
import com.obtevan.reval.R;
import com.obtevan.reval.base.BaseActivity;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.ImageFunctions;
import com.obtevan.reval.helper.LocaleHelper;
import com.obtevan.reval.helper.PermissionManager;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.model.User;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.RegisterRequest;
import com.obtevan.reval.ws.responses.ResponseParent;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener,WebserviceWrapper.WebserviceResponse {
    private final String TAG = WelcomeActivity.class.getSimpleName();
    private Button btnSignInEmail,btnSignInGuest;
    private TextView txtDontHaveAcc,txtSignup;
    CallbackManager callbackManager;
    ProgressBar progressBar;

    /**
     * Profile values gathered from the Graph response and forwarded to the server check or the
     * sign-up screen. They start as empty strings so that a screen opened before a callback fills
     * them never receives null.
     */
    String firstName = "";
    String lastName = "";
    String facebookId = "";
    String base64Image = "";
    String pictureUrl = "";
    String email = "";
    String phoneNumber = "";
    /**
     * Filled asynchronously by fetchInstanceId. If the Facebook flow reaches the server check
     * before the token arrives, the empty default is sent instead.
     */
    String deviceId = "";

    /**
     * Must run after setContentView. Both the layout containers and the buttons inside them use
     * this activity as click listener, so a tap on either goes through onClick. setupFont uses the
     * text views bound here, so it has to come after them.
     */
    private void initValues() {
        progressBar = findViewById(R.id.actWelcomeProgressBar);
        findViewById(R.id.layoutSignInGuest).setOnClickListener(this);
        findViewById(R.id.layoutSignInFB).setOnClickListener(this);
        findViewById(R.id.btnSignInFB).setOnClickListener(this);
        findViewById(R.id.layoutSignInEmail).setOnClickListener(this);
        btnSignInGuest = findViewById(R.id.btnSignInGuest);
        btnSignInEmail = findViewById(R.id.btnSignInEmail);
        txtSignup = findViewById(R.id.txtSignup);
        txtDontHaveAcc =  findViewById(R.id.txtDontHaveAcc);

        setupClickListner();
        setupFont();

    }

    /**
     * On success the listener stores the token in deviceId. On failure it only logs, leaving
     * deviceId at its previous value, which is empty on first launch.
     */
    void fetchInstanceId(){
        // Get token
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        deviceId = task.getResult().getToken();
                    }
                });
    }

    /**
     * Overwrites any stored session with a placeholder guest: user id 0, customer role, the guest
     * name string, and blank profile, cover, GUID and description fields.
     */
    private void loginGuestUser() {
        SessionVariables sessionVariables = SessionVariables.getInstance(getActivity());
        sessionVariables.putLongData(SessionVariables.KEY_USER_ID,0);
        sessionVariables.putStringData(SessionVariables.KEY_FIRST_NAME,getString(R.string.guest_user));
        sessionVariables.putStringData(SessionVariables.KEY_LAST_NAME,"");
        sessionVariables.putIntegerData(SessionVariables.KEY_USER_ROLE_ID, AppConstants.USER_ROLE_CUSTOMER);
        sessionVariables.putStringData(SessionVariables.KEY_EMAIL, getString(R.string.customer));
        sessionVariables.putStringData(SessionVariables.KEY_CONTACT_NO, "");
        sessionVariables.putStringData(SessionVariables.KEY_MODIFIED_DATE, "");
        sessionVariables.putStringData(SessionVariables.KEY_PROFILE_PIC, "");
        sessionVariables.putStringData(SessionVariables.KEY_COVER_PIC, "");
        sessionVariables.putStringData(SessionVariables.KEY_GUID, "");
        sessionVariables.putStringData(SessionVariables.KEY_USER_DESC,"");
        sessionVariables.putLongData(SessionVariables.KEY_SELECTED_EMIRATE_ID,0);

        // The emirate id was set to 0 just above, so this check takes the else branch and opens
        // SelectEmirateDeliveryMethod.
        if(sessionVariables.getLongData(SessionVariables.KEY_SELECTED_EMIRATE_ID)!=0)
            DashboardActivity.openActivity(getActivity());
        else
            SelectEmirateDeliveryMethod.openActivity(getActivity());

        // Closes this activity together with those below it in the task, so pressing back from the
        // next screen does not return here.
        ActivityCompat.finishAffinity(getActivity());
    }

    private void setupClickListner(){
        txtSignup.setOnClickListener(this);
        btnSignInEmail.setOnClickListener(this);
        btnSignInGuest.setOnClickListener(this);

    }

    /**
     * Applies the Arabic font asset only when a language was explicitly chosen and that language
     * is "ar". Otherwise the fonts from the layout stay in place. The flag is tested first, so the
     * stored language is compared only when a selection was recorded.
     */
    private void setupFont() {
        SessionVariables sessionVariables = SessionVariables.getInstance(getActivity());
        boolean isLangSelected = sessionVariables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
        String currentLang = sessionVariables.getStringData(SessionVariables.KEY_USER_LANGUAGE);
        if (isLangSelected && currentLang.equals("ar")) {
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/arbfonts_swissra_medium.ttf");
            txtSignup.setTypeface(typeface);
            btnSignInEmail.setTypeface(typeface);
            btnSignInGuest.setTypeface(typeface);
            txtDontHaveAcc.setTypeface(typeface);
        }

    }

    public static void openActivity(Activity context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        context.startActivity(intent);
    }
    /**
     * Wraps the base context through LocaleHelper before onCreate, so resources and strings load
     * in the stored language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Returns this activity, so that code inside anonymous callbacks can use the same call as the
     * outer methods.
     */
    Activity getActivity() {
        return this;
    }

    /**
     * With permission already held, the location service starts at once. Otherwise fine and coarse
     * location are requested together, and onRequestPermissionsResult starts the service once a
     * grant is present.
     */
    public  void getLocation(){
        if (PermissionManager.checkLocationPermission(getActivity())) {
            Utility.startNormalLocationService(getActivity());
        } else{
            ArrayList<String> arrylist = new ArrayList<>();
            arrylist.add(Manifest.permission.ACCESS_FINE_LOCATION);
            arrylist.add(Manifest.permission.ACCESS_COARSE_LOCATION);

            PermissionManager.askAllPermision(getActivity(), arrylist);
        }

    }


    /**
     * Binds facebookCallback to LoginManager through a fresh callback manager. onActivityResult
     * must forward the login result to this manager, or the callback never fires.
     */
    private void initFacebook() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
    }


    /**
     * isLoginInProgress gates the Graph request in onSuccess and is reset to false on cancel and
     * on error. isFacebookLoginReady is set once the fetched profile passes validation.
     */
    boolean isLoginInProgress = false;
    boolean isFacebookLoginReady = false;
    /**
     * Receives the outcome of logInWithReadPermissions, after onActivityResult hands the result to
     * callbackManager.
     */
    FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {

            String accessToken = loginResult.getAccessToken().getToken();
            if (!isLoginInProgress) {
                // A 'me' request made with the login token. Its callback fills the shared profile
                // fields.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                Log.v("LoginActivity", response.toString());
                                try {
                                    // getString throws when id is absent, which jumps to the catch
                                    // that dismisses the progress dialog. optString returns an
                                    // empty string for a missing name or email, so those fields do
                                    // not become null here.
                                    facebookId = object.getString("id");
                                    firstName = object.optString("first_name");
                                    lastName = object.optString("last_name");
                                    phoneNumber = "";
                                    email = object.optString("email");

                                    // The picture URL is nested as picture.data.url. If any level
                                    // is missing, an exception ends the flow in the catch below
                                    // and no server check is made.
                                    JSONObject jsonPicUrl = object.getJSONObject("picture");
                                    JSONObject jsonPicUrlData = jsonPicUrl.getJSONObject("data");
                                    pictureUrl = jsonPicUrlData.getString("url");
                                    if (pictureUrl != null) {
                                        // Opening the URL connection is network work, which
                                        // Android forbids on the main thread, so the download runs
                                        // on a new thread.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // If the download or decoding fails, the stack trace
                                                    // is printed and base64Image keeps its prior value.
                                                    // The finally block still runs, so login continues
                                                    // without a picture.
                                                    Bitmap bitmap = BitmapFactory.decodeStream(new URL(pictureUrl).openConnection().getInputStream());
                                                    base64Image = ImageFunctions.getBase64ForImage(bitmap);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                } finally {
                                                    // Validation fails only when facebookId is empty,
                                                    // and it also turns null text fields into empty
                                                    // strings. The server call touches views, so it is
                                                    // posted back to the UI thread, with an empty string
                                                    // as the secret key.
                                                    if (fun_loginValidationFB()) {
                                                        isFacebookLoginReady = true;
                                                        if (base64Image == null)
                                                            base64Image = "";
                                                        runOnUiThread(() -> callApiCheckFBIdExist(""));
                                                    }
                                                }
                                            }
                                        }).start();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ViewUtils.dismissProgressDialog();
                                }
                            }
                        });
                Bundle parameters = new Bundle();

                // Asks for the large picture variant so that picture.data.url is present. The keys
                // read in onCompleted must be in this field list.
                parameters.putString("fields", "id, name, first_name, last_name, picture.type(large), email,gender");
                request.setParameters(parameters);
                request.executeAsync();
            }
        }

        // Hides the progress indicators and clears the in-progress flag. Logging out of the SDK
        // makes the next attempt start a fresh session.
        @Override
        public void onCancel() {

            ViewUtils.dismissProgressDialog();
            progressBar.setVisibility(View.GONE);
            isLoginInProgress = false;
            LoginManager.getInstance().logOut();
        }

        // Same cleanup as onCancel, with the exception printed first.
        @Override
        public void onError(FacebookException e) {
            ViewUtils.dismissProgressDialog();
            progressBar.setVisibility(View.GONE);
            isLoginInProgress = false;
            e.printStackTrace();
            LoginManager.getInstance().logOut();
        }
    };

    /**
     * Counts server calls in flight. It goes up when a request is started and down in onResponse,
     * or straight away if building the request throws.
     */
    int pendingRequests=0;

    /**
     * Returns false only when facebookId is null or empty. Every other field is changed in place
     * from null to "" so later setters and the sign-up screen get non-null strings. Example: with
     * id "123" and email null it returns true, and email is now "".
     */
    private boolean fun_loginValidationFB() {

        if (facebookId == null || facebookId.isEmpty()) {
            return false;
        }

        if (firstName == null)
            firstName = "";

        if (lastName == null)
            lastName = "";

        if (email == null)
            email = "";

        if (base64Image == null)
            base64Image = "";

        return true;
    }

    /**
     * Sends the Facebook id, device token, the given secret key and the stored access key to the
     * LOGIN_FB_CHECK endpoint. The reply comes back through onResponse with that request code.
     * Without a connection only a toast is shown.
     */
    private void callApiCheckFBIdExist(String access_key) {

        if (Utility.isConnected(getApplicationContext())) {
            try {
                pendingRequests++;
                progressBar.setVisibility(View.VISIBLE);

                RegisterRequest registerRequest = new RegisterRequest(getActivity());
                registerRequest.setFacebookid(facebookId);
                // deviceId is still empty if the Firebase token has not arrived yet. A null value
                // is replaced so the request never carries null.
                if (deviceId == null)
                    deviceId = "";
                registerRequest.setDeviceid(deviceId);
                registerRequest.setSecret_key(access_key);
                registerRequest.setAccess_key(SessionVariables.getInstance(getActivity()).getStringAccessToken(SessionVariables.KEY_ACCESS_KEY));
                WebserviceWrapper webserviceWrapper = new WebserviceWrapper(getActivity(), registerRequest, WelcomeActivity.this, true);
                webserviceWrapper.new WebserviceCaller().execute(WebConstants.LOGIN_FB_CHECK);
            } catch (Exception e) {
                // If building or starting the request throws, the counter increment and the
                // visible progress bar are rolled back here.
                pendingRequests--;
                progressBar.setVisibility(View.GONE);
            }

        } else
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));

    }

    /**
     * Location is asked for first. Views are bound before the click wiring and font setup that
     * depend on them. The instance token and the Facebook callback are prepared before the user
     * can tap the Facebook button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        getLocation();
        initValues();
        fetchInstanceId();
        initFacebook();


        // Computes the hashes of the signing certificates; the results are not used
        try {
            PackageInfo info;
            // From API 28 the signers come from signingInfo, and older versions read the
            // signatures field. On this branch one digest is reused, but digest() resets it after
            // each call, so each hash covers only its own certificate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                Signature[] signatures = info.signingInfo.getApkContentsSigners();
                MessageDigest md = MessageDigest.getInstance("SHA");
                for (Signature signature : signatures) {
                    md.update(signature.toByteArray());
                    String keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                }
            }
            else{
                try {
                    info = getPackageManager().getPackageInfo(getPackageName(),
                            PackageManager.GET_SIGNATURES);
                    for (Signature signature : info.signatures) {
                        MessageDigest md = MessageDigest.getInstance("SHA");
                        md.update(signature.toByteArray());
                        final String keyHash = new String(android.util.Base64.encode(md.digest(), Base64.DEFAULT));
                    }
                } catch (Exception e) {
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by WebserviceWrapper when a request finishes. A non-null response is dispatched by
     * request code. Otherwise a non-null exception is reported by its type, and if both are null
     * nothing is shown.
     */
    @Override
    public void onResponse(int requestCode, Object response, Exception e) {
        pendingRequests--;
        progressBar.setVisibility(View.GONE);
        if (response != null) {

            if (requestCode == WebConstants.LOGIN_FB_CHECK) {
                onResponseCheckFBLogin(response);
            }
        } else if (e != null)
            onErrorResponse(e);
    }

    /**
     * Only unknown-host and timeout errors produce a toast. Any other exception leaves no message
     * for the user.
     */
    private void onErrorResponse(Exception e) {
        progressBar.setVisibility(View.GONE);
        if (e instanceof UnknownHostException) {
            ViewUtils.showToast(getActivity(), getString(R.string.no_internet));
        } else if (e instanceof SocketTimeoutException) {
            ViewUtils.showToast(getActivity(), getString(R.string.timeout));
        }
    }

    /**
     * A FAILED status shows the server message in an alert. Otherwise an isExist of "NO", in any
     * letter case, opens sign-up prefilled with the Facebook profile. Any other value means the
     * account exists, and the returned user is copied into the session.
     */
    private void onResponseCheckFBLogin(Object response) {
        try {
            if (response != null) {
                ResponseParent responseParent = (ResponseParent) response;

                if (responseParent.getStatus() == WebConstants.ResponseStatus.FAILED) {
                    ViewUtils.showAlertMsg(getActivity(), null, responseParent.getMessage());
                } else {

                    // equalsIgnoreCase is called on the value from getIsExist, so a null there
                    // throws and is caught by the handler below, with no screen change.
                    if(responseParent.getIsExist().equalsIgnoreCase("NO")){
                        SignUpRoleActivity.openActivity(getActivity(), facebookId, firstName, lastName, base64Image, email, phoneNumber);
                    } else {
                        SessionVariables sessionVariables = SessionVariables.getInstance(getActivity());
                        if(responseParent.getUser()!= null) {
                            User user = responseParent.getUser();
                            sessionVariables.putLongData(SessionVariables.KEY_USER_ID, user.getId());
                            sessionVariables.putStringData(SessionVariables.KEY_FIRST_NAME, user.getFirst_name());
                            sessionVariables.putStringData(SessionVariables.KEY_LAST_NAME, user.getLast_name());
                            sessionVariables.putIntegerData(SessionVariables.KEY_USER_ROLE_ID, user.getRole_id());
                            sessionVariables.putStringData(SessionVariables.KEY_EMAIL, user.getEmail());
                            sessionVariables.putStringData(SessionVariables.KEY_CONTACT_NO, user.getPhone_number());
                            sessionVariables.putStringData(SessionVariables.KEY_MODIFIED_DATE, user.getModified_at());
                            sessionVariables.putStringData(SessionVariables.KEY_PROFILE_PIC, user.getProfile_image());
                            sessionVariables.putStringData(SessionVariables.KEY_COVER_PIC, user.getCover_image());
                            sessionVariables.putStringData(SessionVariables.KEY_GUID, user.getGuid());
                            // The address and the verification document are stored as "" when
                            // null. The isEmpty check on the verification document further down
                            // depends on this.
                            sessionVariables.putStringData(SessionVariables.KEY_ADDRESS, user.getHome_address()==null?"":user.getHome_address());

                            sessionVariables.putIntegerData(SessionVariables.KEY_SELLER_STATUS, user.getMarket_status());
                            sessionVariables.putFloatData(SessionVariables.KEY_RATING, user.getRating());
                            sessionVariables.putStringData(SessionVariables.KEY_USER_DESC, user.getUser_desc());
                            sessionVariables.putIntegerData(SessionVariables.KEY_IS_VERIFY, user.getIs_verify());
                            sessionVariables.putIntegerData(SessionVariables.KEY_IS_VERIFY_EMAIL,
                                    user.getIs_verify_email());
                            sessionVariables.putIntegerData(SessionVariables.KEY_IS_VERIFY_PHONE,
                                    user.getIs_verify_phone());
                            sessionVariables.putIntegerData(SessionVariables.KEY_CATEGORY_ID,
                                    user.getCategory_id());
                            sessionVariables.putIntegerData(SessionVariables.KEY_DELIVERY_METHOD,
                                    user.getDelivery_method());
                            sessionVariables.putStringData(SessionVariables.KEY_VERIFICATION_DOC,
                                    user.getVerification_doc()==null?"":user.getVerification_doc());


                            // Customers go straight to the dashboard, and other roles go there
                            // only when is_verify is 1. An unverified non-customer missing a
                            // category, delivery method or verification document resumes the
                            // sign-up steps. With all three present, the user waits on
                            // ApprovalActivity. Example: non-customer, is_verify 0, category 5,
                            // delivery method 0 gives SignUpStepsActivity.
                            if (user.getRole_id() == AppConstants.USER_ROLE_CUSTOMER) {
                                DashboardActivity.openActivity(getActivity());
                            }else {
                                if (user.getIs_verify() == 1)
                                    DashboardActivity.openActivity(getActivity());
                                else {
                                    if(sessionVariables.getIntegerData(SessionVariables.KEY_CATEGORY_ID)== 0 ||
                                            sessionVariables.getIntegerData(SessionVariables.KEY_DELIVERY_METHOD)== 0 ||
                                            sessionVariables.getStringData(SessionVariables.KEY_VERIFICATION_DOC).isEmpty())
                                        SignUpStepsActivity.openActivity(getActivity());
                                    else
                                    ApprovalActivity.openActivity(getActivity());
                                }
                            }

                            // Reached only on the existing-user path, after the next screen has
                            // been started.
                            ActivityCompat.finishAffinity(getActivity());

                        }else {
                            // A success reply without a user object leaves this screen open and
                            // shows the server message.
                            ViewUtils.showToast(getActivity(),responseParent.getMessage());
                        }
                    }



                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Hides the progress bar even when reading the response throws.
            progressBar.setVisibility(View.GONE);
        }


    }



    /**
     * Only the Facebook login request code is forwarded to callbackManager, which then invokes
     * facebookCallback. Other request codes get only the superclass handling. If callbackManager
     * is null, the progress dialog is dismissed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (callbackManager != null) {
            if (FacebookSdk.isFacebookRequestCode(requestCode)) {

                if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode())
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                else
                    CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode();
            }

        } else {
            ViewUtils.dismissProgressDialog();
        }
    }

    /**
     * Ignores which permissions were answered and rechecks location permission directly, so the
     * service starts only when a grant is actually present.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionManager.checkLocationPermission(getActivity())) {
            Utility.startNormalLocationService(getActivity());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Each button shares a case with its surrounding layout, so a tap on either does the same
     * thing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSignInGuest:
            case R.id.layoutSignInGuest:
                loginGuestUser();
                break;
            case  R.id.txtSignup:
                SignUpRoleActivity.openActivity(getActivity());
                break;

            case R.id.btnSignInEmail:
            case R.id.layoutSignInEmail:

                LoginActivity.openActivity(getActivity());
                break;
            case R.id.btnSignInFB:
            case R.id.layoutSignInFB:

                // Clears any stored Facebook id and ends an existing SDK session, so the login
                // dialog always runs again and reports through facebookCallback. The progress bar
                // shown here is hidden later by onCancel, onError or onResponse.
                SessionVariables.getInstance(getApplicationContext()).putStringData(SessionVariables.KEY_FACEBOOK_ID, "");
                if (Utility.isLoggedInFB())
                    Utility.logoutFB();

                LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("user_photos", "email", "public_profile"));
                progressBar.setVisibility(View.VISIBLE);

                break;
        }
    }
}
