/*
 * A form screen. onCreate fills latitude and longitude from the session's stored location and
 * turns them into an address with LocationUtils. Both buttons then read the typed coordinates back
 * through parse and a range check. Find Address only refreshes the address text; Next builds an
 * AddressRequest and either returns it or hands it to ConfirmAddressActivity along with the same
 * mode. The mode extra is read once in onCreate and steers onClick, and onActivityResult passes on
 * only a RESULT_OK from the confirm screen.
 */
package com.obtevan.reval.locationselection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtevan.reval.R;
import com.obtevan.reval.addressselection.ConfirmAddressActivity;
import com.obtevan.reval.base.BaseActivity;
import com.obtevan.reval.helper.LocaleHelper;
import com.obtevan.reval.helper.LocationUtils;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.ws.request.AddressRequest;

/*
Purpose:
    To pick the location of an address: it starts at the last known location (Dubai when none is
    known), takes typed coordinates and an address line, and fills the address from the
    coordinates where the platform's Geocoder can.
    mode 0 returns the AddressRequest at once as extra "data"; modes -1 and 1 go on to
    ConfirmAddressActivity (1 only fills AddressRequest.addressRequest, -1 saves the address) and
    return RESULT_OK when it does.
     */
public class SelectLocationActivity extends BaseActivity implements View.OnClickListener {

    private static final int CODE_CONFIRM_ADDRESS = 1;

    private EditText edtLatitude, edtLongitude, edtAddress;
    /**
     * Stays -1 when the extra is missing, which matches the two-argument openActivityForResult.
     */
    private int mode = -1;

    public static void openActivityForResult(Activity activity, int requestCode) {
        openActivityForResult(activity, requestCode, -1);
    }

    public static void openActivityForResult(Activity activity, int requestCode, int mode) {
        Intent intent = new Intent(activity, SelectLocationActivity.class);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, requestCode);
        // The transition is applied to the calling activity right after it starts this screen.
        activity.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context goes through LocaleHelper.onAttach before super, so this screen's
        // resources come from the context it returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_location);
        mode = getIntent().getIntExtra("mode", -1);

        ((TextView) findViewById(R.id.txtToolbarTitle)).setText(getString(R.string.select_location));
        ImageView imgBack = findViewById(R.id.imgBack);
        imgBack.setImageResource(SessionVariables.getInstance(this).getUserLanguage().equals("ar") ?
                R.drawable.vector_smart_object : R.drawable.icon_back_orange);
        imgBack.setOnClickListener(this);
        edtLatitude = findViewById(R.id.edtLatitude);
        edtLongitude = findViewById(R.id.edtLongitude);
        edtAddress = findViewById(R.id.edtAddress);
        findViewById(R.id.btnFindAddress).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);

        // The last known location, or the centre of Dubai when none is stored.
        SessionVariables session = SessionVariables.getInstance(this);
        double latitude = parse(session.getLocationStringData(SessionVariables.KEY_LATITUDE));
        double longitude = parse(session.getLocationStringData(SessionVariables.KEY_LONGITUDE));
        // && binds before ||, so the default applies when both values are 0 or when either is NaN;
        // a stored latitude paired with longitude 0 is kept.
        if (latitude == 0 && longitude == 0 || Double.isNaN(latitude) || Double.isNaN(longitude)) {
            latitude = 25.2048;
            longitude = 55.2708;
        }
        edtLatitude.setText(String.valueOf(latitude));
        edtLongitude.setText(String.valueOf(longitude));
        // An empty string is shown when no address is found for the coordinates.
        edtAddress.setText(addressOf(latitude, longitude));
    }

    private static double parse(String value) {
        try {
            // On a null value, trim throws inside the try, so null gives NaN just as "abc" does.
            return Double.parseDouble(SessionVariables.replaceArabicNumbers(value.trim()));
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    private String addressOf(double latitude, double longitude) {
        String address = LocationUtils.getAddressFromLatLng(this, latitude, longitude);
        // Never returns null, so callers can test isEmpty.
        return address == null ? "" : address;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.btnFindAddress:
            // Both buttons fall through to the same coordinate check.
            case R.id.btnNext:
                double latitude = parse(edtLatitude.getText().toString());
                double longitude = parse(edtLongitude.getText().toString());
                // Written as a negated <= so that NaN fails as well, because every comparison with
                // NaN is false; latitude 91 or "abc" shows the toast.
                if (!(Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180)) {
                    ViewUtils.showToast(this, getString(R.string.invalid_location));
                    return;
                }
                String address = edtAddress.getText().toString().trim();
                if (view.getId() == R.id.btnFindAddress) {
                    address = addressOf(latitude, longitude);
                    // An empty lookup result keeps whatever the user typed.
                    if (!address.isEmpty())
                        edtAddress.setText(address);
                    return;
                }
                // The address is chosen in this order: the typed text, then the looked-up address,
                // then the coordinates themselves, e.g. "25.2048, 55.2708".
                if (address.isEmpty())
                    address = addressOf(latitude, longitude);
                if (address.isEmpty())
                    address = latitude + ", " + longitude;

                AddressRequest request = new AddressRequest(this);
                // The coordinates are stored as strings of the parsed doubles, so a typed "25.20"
                // is sent as "25.2".
                request.setLatitude(String.valueOf(latitude));
                request.setLongitude(String.valueOf(longitude));
                request.setAddress(address);
                if (mode == 0) {
                    // Putting the request in an Intent extra requires AddressRequest to be
                    // Parcelable or Serializable.
                    setResult(RESULT_OK, new Intent().putExtra("data", request));
                    finish();
                } else {
                    ConfirmAddressActivity.openActivityForResult(this, CODE_CONFIRM_ADDRESS, request, mode);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel from the confirm screen leaves this screen open, so the location can still be
        // changed.
        if (requestCode == CODE_CONFIRM_ADDRESS && resultCode == RESULT_OK) {
            // The result Intent is empty, so in modes -1 and 1 the caller gets no data back.
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }
}
