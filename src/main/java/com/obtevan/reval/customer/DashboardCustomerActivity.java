/*
 * Shows the customer dashboard layout on creation. Callers launch it through openActivity, which
 * starts it from the given activity and applies a custom slide transition each time.
 */
package com.obtevan.reval.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.obtevan.reval.R;

public class DashboardCustomerActivity extends AppCompatActivity {


    public DashboardCustomerActivity() {

    }

    public static void openActivity(Activity context) {
        Intent intent = new Intent(context, DashboardCustomerActivity.class);
        context.startActivity(intent);
        // Must run right after startActivity so these enter and exit animations replace the
        // default transition.
        context.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_customer);
    }


}
