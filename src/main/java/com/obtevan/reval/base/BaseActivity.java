/*
 * Shared base for the app's activities. On back press it lets the default handling run, then hides
 * the soft keyboard and plays a slide-out animation pair.
 */
package com.obtevan.reval.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.obtevan.reval.R;
import com.obtevan.reval.helper.Utility;

public class BaseActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Utility.hideKeyboard(this);
        overridePendingTransition(R.anim.translate, R.anim.left_to_right_simple);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
