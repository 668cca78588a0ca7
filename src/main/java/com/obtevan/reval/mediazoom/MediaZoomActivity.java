/*
 * Full-screen viewer that takes a media list and a start index from its launch intent. It shows
 * the media in a ViewPager through MediaAdapter and reports the page on screen when it closes.
 * Callers launch it through openActivityForResult, and onCreate reads the extras. Back and the
 * close button both end in onBackPressed, which returns the current index under
 * PARAM_MEDIA_LAST_POSITION.
 */
package com.obtevan.reval.mediazoom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.obtevan.reval.R;
import com.obtevan.reval.model.ProductsMedia;

import java.util.ArrayList;

public class MediaZoomActivity extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = MediaZoomActivity.class.getSimpleName();

    /**
     * Request code the caller receives in onActivityResult for this screen.
     */
    public static int INTENT_OPEN_ZOOM_SCREEN = 9999;
    public static String PARAM_MEDIA_LIST = "media_list";
    public static String PARAM_MEDIA_START_POSITION = "start_position";
    public static String PARAM_MEDIA_LAST_POSITION = "last_position";
    ArrayList<ProductsMedia> mediaList;
    ViewPager viewPager;
    int startPosition;

    private void bindMediaAdapter() {
        MediaAdapter mediaAdapter = new MediaAdapter(this, mediaList);
        viewPager.setAdapter(mediaAdapter);
        // Set after the adapter, since ViewPager has no pages to select before one is attached.
        viewPager.setCurrentItem(startPosition);
    }

    private void initValues() {
        viewPager = findViewById(R.id.mediaViewPager);
        findViewById(R.id.btnClose).setOnClickListener(this);
    }

    /**
     * The transition is applied right after starting, so it replaces the default animation for
     * this launch.
     */
    public static void openActivityForResult(Activity activity, ArrayList<ProductsMedia> productsMediaArrayList,
                                             int startPosition) {

        Intent intent = new Intent(activity, MediaZoomActivity.class);
        intent.putExtra(PARAM_MEDIA_LIST, productsMediaArrayList);
        intent.putExtra(PARAM_MEDIA_START_POSITION, startPosition);
        activity.startActivityForResult(intent, INTENT_OPEN_ZOOM_SCREEN);
        activity.overridePendingTransition(R.anim.translate_bottom_to_top, R.anim.translate);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The result carries the page showing as the last position.
        intent.putExtra(PARAM_MEDIA_LAST_POSITION, viewPager.getCurrentItem());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Close reuses onBackPressed, so both exits return the same result.
            case R.id.btnClose:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_media_zoom);

        mediaList = getIntent().getParcelableArrayListExtra(PARAM_MEDIA_LIST);
        // A missing start position falls back to 0, the first page.
        startPosition = getIntent().getIntExtra(PARAM_MEDIA_START_POSITION, 0);

        // initValues must run first, because bindMediaAdapter uses the viewPager it looks up.
        initValues();
        bindMediaAdapter();
    }
}
