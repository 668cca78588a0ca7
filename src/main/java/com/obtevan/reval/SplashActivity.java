/*
 * Shows the splash layout and starts location updates if permission is already held. After one
 * second it picks the first screen from values saved in the session: user id, role, verification
 * flag, email, selected emirate and seller sign-up data. It then finishes itself so it does not
 * stay on the back stack.
 */
package com.obtevan.reval;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.PermissionManager;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.login.ApprovalActivity;
import com.obtevan.reval.login.SelectEmirateDeliveryMethod;
import com.obtevan.reval.login.SelectLanguageActivity;
import com.obtevan.reval.login.SignUpStepsActivity;
import com.obtevan.reval.login.WelcomeActivity;

public class SplashActivity extends Activity {
    /**
     * Delay in milliseconds before the routing in onCreate runs.
     */
    private final int SPLASH_TIME_OUT = 1000;

    Activity getActivityContext(){
        return SplashActivity.this;
    }


    /**
     * Starts the location service only when permission is already granted; no permission is
     * requested here.
     */
    public void getLocation() {
        if (PermissionManager.checkLocationPermission(this)) {
            Utility.startNormalLocationService(this);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        getLocation();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SessionVariables sessionVariables = SessionVariables.getInstance(SplashActivity.this);

                // Any user id of 0 or more counts as a stored session; a negative id falls to the
                // language or welcome choice below.
                if (sessionVariables.getSesstionUserId() >= 0) {
                    if (sessionVariables.getIntegerData(SessionVariables.KEY_USER_ROLE_ID) == AppConstants.USER_ROLE_CUSTOMER) {
                        // A customer without a stored email goes to welcome (both branches open it
                        // the same way, since getActivityContext returns this activity), one with
                        // emirate id 0 picks emirate and delivery method, and otherwise reaches
                        // the dashboard.
                        if (sessionVariables.getStringData(SessionVariables.KEY_EMAIL) == null) {
                            if(sessionVariables.getSesstionUserId()!=0)
                                WelcomeActivity.openActivity(getActivityContext());
                            else
                                WelcomeActivity.openActivity(SplashActivity.this);
                        }else if (sessionVariables.getLongData(SessionVariables.KEY_SELECTED_EMIRATE_ID)==0) {
                            SelectEmirateDeliveryMethod.openActivity(SplashActivity.this.getActivityContext());
                        }else {
                            DashboardActivity.openActivity(getActivityContext());
                        }
                    } else if ((sessionVariables.getIntegerData(SessionVariables.KEY_USER_ROLE_ID)) != AppConstants.USER_ROLE_SELLER) {
                        SelectEmirateDeliveryMethod.openActivity(SplashActivity.this.getActivityContext());
                    } else {
                        // For sellers, a verify flag of 0 goes to welcome. Any other value except
                        // 1 goes to sign-up steps when category or delivery method is 0 or no
                        // document is stored, else to approval; for example flag 2, category 4,
                        // delivery 2 and a saved document reach ApprovalActivity. A flag of 1 goes
                        // to welcome without an email, otherwise to the dashboard.
                        if ((sessionVariables.getIntegerData(SessionVariables.KEY_IS_VERIFY)) != 1) {
                            if ((sessionVariables.getIntegerData(SessionVariables.KEY_IS_VERIFY)) == 0) {
                                WelcomeActivity.openActivity(SplashActivity.this.getActivityContext());
                            } else {
                                if (sessionVariables.getIntegerData(SessionVariables.KEY_CATEGORY_ID)==0 || sessionVariables.getIntegerData(SessionVariables.KEY_DELIVERY_METHOD)==0 || sessionVariables.getStringData(SessionVariables.KEY_VERIFICATION_DOC).isEmpty()){
                                    SignUpStepsActivity.openActivity(SplashActivity.this);
                                }else {
                                    ApprovalActivity.openActivity(SplashActivity.this);
                                }
                            }
                        } else if (sessionVariables.getStringData(SessionVariables.KEY_EMAIL) == null) {
                            WelcomeActivity.openActivity(SplashActivity.this.getActivityContext());
                        } else {
                            DashboardActivity.openActivity(SplashActivity.this);
                        }
                    }
                }
                else {
                    // Without a session, a language chosen earlier skips straight to the welcome
                    // screen.
                    if (sessionVariables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED)) {
                        WelcomeActivity.openActivity(SplashActivity.this);
                    } else {
                        SelectLanguageActivity.openActivity(SplashActivity.this);
                    }
                }
                    // finish runs after every branch, so the splash is removed once the next
                    // screen has been started.
                    finish();
                }
                }, SPLASH_TIME_OUT);
            }

        }
