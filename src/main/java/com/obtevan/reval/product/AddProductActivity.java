/*
 * Lets the user create a new product or edit an existing one: a media list of images and videos, a
 * name, price, quantity and description, and in edit mode an active switch. onCreate reads the
 * "edit" and "dish_id" extras and calls initViews; in edit mode callApiGetProductDetail then loads
 * the product into the form and into mediaList. Media is added in steps: checkMediaPermissions,
 * then the camera-or-gallery chooser, then onActivityResult, which enforces the limits and appends
 * to mediaList. Save runs validateForm, which copies the form into the dish fields, then sends a
 * multipart add or edit request whose reply onResponse routes by request code. mediaList,
 * imageCount, videoCount and deletedMediaIds are shared by all of these paths and must change
 * together.
 */
package com.obtevan.reval.product;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obtevan.reval.R;
import com.obtevan.reval.base.BaseActivity;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.FileUtility;
import com.obtevan.reval.helper.ImageFunctions;
import com.obtevan.reval.helper.LocaleHelper;
import com.obtevan.reval.helper.PermissionManager;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.interfaces.DefaultListCallBack;
import com.obtevan.reval.interfaces.DialogCallBack;
import com.obtevan.reval.mediazoom.MediaZoomActivity;
import com.obtevan.reval.model.Products;
import com.obtevan.reval.model.ProductsMedia;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.AsyncMultipartCall;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.AddProductRequest;
import com.obtevan.reval.ws.request.MyProductRequest;
import com.obtevan.reval.ws.responses.ProductResponse;
import com.obtevan.reval.ws.responses.ResponseParent;

import java.io.File;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class AddProductActivity extends BaseActivity implements TextWatcher, View.OnClickListener, DefaultListCallBack, DialogCallBack, WebserviceWrapper.WebserviceResponse {

    private final String TAG = AddProductActivity.class.getSimpleName();

    /**
     * Set once in onCreate from the "edit" extra before initViews runs. It picks the toolbar
     * title, whether the switch is shown, which request save sends, and whether validateForm
     * demands at least one image.
     */
    boolean editMode;
    /**
     * Raised before each request is sent and lowered in onResponse, or in the catch block when
     * building the request throws.
     */
    int pendingRequests = 0;

    /**
     * Filled by validateForm just before a save request reads them. dishPrice holds the price with
     * the currency symbol removed, and dishQty is also set by setProductDetails.
     */
    String dishName = "", dishPrice = "0", dishDesc = "";
    int dishQty = 0;

    /**
     * Built lazily and reused by setupDateTimeDialog; the pickers and tab titles below belong to
     * it and are null until then.
     */
    Dialog dateTimeDialog;
    DatePicker datePicker;
    TimePicker timePicker;
    TextView tabDateTitle, tabTimeTitle, switchTitle;
    ProgressBar progressBar;
    RecyclerView productImageRecycler;
    EditText productNameEdit, priceEdit, quantityEdit, descriptionEdit;
    SwitchCompat activeSwitch;
    ImageView backImage;

    /**
     * currencySymbol is loaded in onCreate before initViews attaches the price watcher, which
     * calls contains on it for every edit. userLanguage is read in initViews and picks the back
     * icon and the text gravity.
     */
    String currencySymbol, userLanguage;
    boolean currencyApplied;
     /**
      * Read from the "dish_id" extra in edit mode only; 0 means no product was given, and the
      * screen closes.
      */
     long dishId;

    /**
     * Set by validateForm to the size of mediaList, then overwritten by each save call with the
     * number of files that call uploads.
     */
    int mediaCount = 0;
    /**
     * Holds both media loaded from the server (id above 0) and files picked on this screen (id 0).
     * The adapter is built over this list once, and later changes only trigger
     * notifyDataSetChanged, so the list must be changed in place and never replaced.
     */
    ArrayList<ProductsMedia> mediaList = new ArrayList();
    AdapterProductMediaList mediaAdapter;
    /**
     * Running counts of accepted images and videos. They are raised for the media loaded in edit
     * mode and when a picked item passes the limits, and lowered in onDelete, so they must stay in
     * step with mediaList.
     */
    int imageCount = 0, videoCount = 0;
    /**
     * Comma-separated ids of server media removed in onDelete and sent with the edit request; for
     * example, deleting ids 12 and then 15 gives "12,15".
     */
    String deletedMediaIds = "";
    /**
     * Number of permissions asked for in the last checkMediaPermissions call;
     * onRequestPermissionsResult compares its grant count against it.
     */
    int pendingPermissionCount = 0;
    boolean isPermissionPending = false;
    /**
     * cameraFile is the file the camera app writes to, and it is read back when REQUEST_TAKE_PHOTO
     * returns. mediaUri holds the last camera output URI or picked content URI.
     */
    File cameraFile;
    Uri mediaUri;

    private Button btnSave;
    private TextView txtAddProductMedia,txtToolbarTitle;
    private TextInputLayout txtProductNameInput, txtPriceInput, txtQtyInput, txtDescriptionInput;

    /**
     * Passes the base context through LocaleHelper.onAttach before the activity loads any
     * resources, so strings and layouts resolve through the context that call returns.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Gives the anonymous listeners and helper calls the activity itself as their Activity or
     * Context.
     */
    Activity currentActivity() {
        return AddProductActivity.this;
    }

    /**
     * Puts the same "edit" and "dish_id" extras that onCreate reads. Because it calls
     * startActivity, no result comes back to the caller.
     */
    public static void openActivity(Activity activity, boolean isEdit, long dishId) {
        Intent intent = new Intent(activity, AddProductActivity.class);
        intent.putExtra("edit", isEdit);
        intent.putExtra("dish_id", dishId);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }

    /**
     * Request code 777 lets the caller pick out this result. An edit that saves successfully
     * returns RESULT_OK, and so does an add whose account the server reports inactive, with
     * "isactive" false.
     */
    public static void openActivityForResult(Activity activity, boolean isEdit, long dishId) {
        Intent intent = new Intent(activity, AddProductActivity.class);
        intent.putExtra("edit", isEdit);
        intent.putExtra("dish_id", dishId);
        activity.startActivityForResult(intent,AppConstants.REQUEST_EDIT);
        activity.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }

    /**
     * Must run after setContentView and after editMode is set, because it branches on it. In edit
     * mode the add-media text is hidden, and bindProductImageList runs on the still-empty list,
     * which hides the recycler and shows the add-image layout until the details arrive.
     */
    void initViews() {
        userLanguage = SessionVariables.getInstance(currentActivity()).getUserLanguage();
        progressBar = findViewById(R.id.actAddProductProgressBar);

        productImageRecycler = findViewById(R.id.recyclerProductImage);
        productNameEdit = findViewById(R.id.edtProductName);
        priceEdit = findViewById(R.id.edtPrice);
        quantityEdit = findViewById(R.id.edtQuantity);
        descriptionEdit = findViewById(R.id.edtDescription);
        activeSwitch = findViewById(R.id.switchActive);
        switchTitle = findViewById(R.id.txtSwitchTitle);

        txtToolbarTitle = findViewById(R.id.txtToolbarTitle);

        if (editMode)
        {
            txtToolbarTitle.setText(getString(R.string.edit_detail));
            findViewById(R.id.txtAddProductMedia).setVisibility(View.GONE);
            bindProductImageList();
            switchTitle.setVisibility(View.VISIBLE);
            activeSwitch.setVisibility(View.VISIBLE);
            activeSwitch.setOnClickListener(this);
        } else {
            txtToolbarTitle.setText(getString(R.string.add_product));
            findViewById(R.id.txtAddProductMedia).setVisibility(View.VISIBLE);
            switchTitle.setVisibility(View.GONE);
            activeSwitch.setVisibility(View.GONE);
        }

        backImage = findViewById(R.id.imgBack);
        backImage.setOnClickListener(this);
        findViewById(R.id.txtAddProductMedia).setOnClickListener(this);
        btnSave=  findViewById(R.id.btnSave);


        txtProductNameInput = findViewById(R.id.txtProductNameInput);
        txtPriceInput = findViewById(R.id.txtPriceInput);
        txtQtyInput = findViewById(R.id.txtQtyInput);
        txtDescriptionInput = findViewById(R.id.txtDescriptionInput);
        txtAddProductMedia = findViewById(R.id.txtAddProductMedia);
        btnSave.setOnClickListener(this);


        // For Arabic the back icon is swapped and the name, description and price fields take
        // their gravity from SessionVariables.getGravity. Other languages keep the layout's
        // defaults, except that English sets its own back icon.
        if (userLanguage.equals("en")){
            backImage.setImageResource(R.drawable.icon_back_orange);
        }else if (userLanguage.equals("ar")){
            backImage.setImageResource(R.drawable.vector_smart_object);
            productNameEdit.setGravity(SessionVariables.getGravity(this));
            descriptionEdit.setGravity(SessionVariables.getGravity(this));

            priceEdit.setGravity(SessionVariables.getGravity(this));

        }
        // Keeps the currency symbol at the end of the price. Typing "5" into an empty field gives
        // "5" plus the symbol, with the cursor placed after the 5 so further digits go in front of
        // the symbol.
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // When backspacing leaves only the symbol, the field is emptied, and
                // afterTextChanged then clears currencyApplied.
                if(s.toString().equals(currencySymbol)) {
                    priceEdit.setText("");
                }
                else {
                    if(s.length() > 0) {
                        if(!s.toString().contains(currencySymbol) && !s.toString().equals(currencySymbol)) {
                            String text = s.toString().concat(currencySymbol);
                            // setText runs this watcher again, but the new text already contains
                            // the symbol, so the second pass changes nothing and the loop ends.
                            priceEdit.setText(text);
                            priceEdit.setSelection(text.length() - currencySymbol.length());
                            currencyApplied = true;
                        }
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

                // An empty field means no symbol is applied, so the next digit typed will append
                // it again.
                if(s.length() == 0) {
                    currencyApplied = false;
                }

            }
        });

        setupFont();

    }

    /**
     * Applies the bundled Arabic typefaces only when a language has been chosen and it is "ar":
     * bold for the toolbar title and regular for the rest. It reads views that initViews looks up,
     * so it runs at the end of initViews.
     */
    private void setupFont() {
        SessionVariables sessionVariables = SessionVariables.getInstance(currentActivity());
        boolean languageSelected = sessionVariables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
        String lan = sessionVariables.getStringData(SessionVariables.KEY_USER_LANGUAGE);

        if (languageSelected && lan.equals("ar") ){

            Typeface font = Typeface.createFromAsset(AddProductActivity.this.getAssets(), "fonts/arbfonts_swissra_medium.ttf");
            Typeface fontBold = Typeface.createFromAsset(AddProductActivity.this.getAssets(), "fonts/arbfonts_swissra_condensed_bold.ttf");

           txtToolbarTitle.setTypeface(fontBold);
            btnSave.setTypeface(font);
            txtProductNameInput.setTypeface(font);
            txtPriceInput.setTypeface(font);
            txtQtyInput.setTypeface(font);
            txtDescriptionInput.setTypeface(font);
            txtAddProductMedia.setTypeface(font);


        }

    }

    /**
     * The order matters here. currencySymbol is set before initViews attaches the price watcher,
     * editMode is set before initViews branches on it, and the detail request starts only after
     * the views exist to receive it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);



        currencyApplied = false;
        currencySymbol = getResources().getString(R.string.currency_symbol);

        editMode = getIntent().getBooleanExtra("edit", false);
        initViews();
          if (editMode)
          {
              dishId =  getIntent().getLongExtra("dish_id",0);
            // Without a product id there is nothing to load or edit, so the screen closes without
            // sending any request.
            if (dishId == 0)
            {
                finish();
                return;
            }
            callApiGetProductDetail();
          }
    }

    /**
     * The three TextWatcher methods are empty; price handling lives in the anonymous watcher built
     * in initViews.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }




    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Callback from the media adapter. A video opens the zoom screen as a one-item list at index
     * 0, an image does nothing, and a null item starts the add-media flow, as the add-media text
     * does.
     */
    @Override
    public void onView(Object item, int position) {

        if (item != null) {
            ProductsMedia mediaFile = (ProductsMedia) item;
            if (mediaFile.getMedia_type() == AppConstants.MEDIA_TYPE_VIDEO) {
                ArrayList<ProductsMedia> urls = new ArrayList<>();
                urls.add(mediaFile);
                openMediaZoomScreen(currentActivity(), urls, 0);
            }

        } else {
            checkMediaPermissions();
        }
    }

    /**
     * Lowers the image or video count by type so the limits in onActivityResult stay in step, then
     * removes the item and refreshes the list.
     */
    @Override
    public void onDelete(Object item, int position) {

        ProductsMedia mediaFile = (ProductsMedia) item;
        if (mediaFile.getMedia_type() == AppConstants.MEDIA_TYPE_IMAGE) {
            --imageCount;
        } else {
            --videoCount;
        }
        mediaList.remove(position);
        bindProductImageList();
        // Only server media has an id above 0 and needs the server told of its removal; a file
        // picked on this screen is simply dropped from the list.
        if (mediaFile.getId() > 0) {
            deletedMediaIds = deletedMediaIds.isEmpty() ? String.valueOf(mediaFile.getId()) : deletedMediaIds + "," + String.valueOf(mediaFile.getId());
        }
    }

    /**
     * One handler for the screen's views and for the date-time dialog's tabs and buttons, which
     * setupDateTimeDialog wires to this activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;

            case R.id.txtAddProductMedia:
                checkMediaPermissions();
                break;

            case R.id.btnSave:
                if (validateForm()) {
                    if (editMode) {
                        callApiEditProduct();
                    } else {
                        callApiaddProduct();
                    }
                }
                break;

            case R.id.txtExpirationDate:
                setupDateTimeDialog();
                dateTimeDialog.show();
                break;

            // The switch has already toggled when onClick runs, so isChecked gives the new state.
            // Turning it off shows a warning, and confirming that warning sets the switch to
            // unchecked again.
            case R.id.switchActive:
                if (activeSwitch.isChecked()) {
                    switchTitle.setText(getString(R.string.switch_to_inactive));
                    activeSwitch.setChecked(true);
                } else {
                    ViewUtils.showAlertWithSingleButton(currentActivity(), getString(R.string.alert_product_inactive), true, new DialogCallBack() {
                        @Override
                        public void onDialogCancel() {}
                        @Override
                        public void onDialogSubmit() {
                            activeSwitch.setChecked(false);
                        }
                    });
                    switchTitle.setText(getString(R.string.switch_to_active));
                }
                break;

            // The date and time tabs each disable their own title and show only their picker, so
            // exactly one picker is visible at a time.
            case R.id.tabDateTitle:
                tabDateTitle.setEnabled(false);
                tabTimeTitle.setEnabled(true);
                datePicker.setVisibility(View.VISIBLE);
                timePicker.setVisibility(View.GONE);
                break;

            case R.id.tabTimeTitle:
                tabDateTitle.setEnabled(true);
                tabTimeTitle.setEnabled(false);
                datePicker.setVisibility(View.GONE);
                timePicker.setVisibility(View.VISIBLE);
                break;

            case R.id.btnCancel:
                dateTimeDialog.dismiss();
                break;

            // Reads the selection before dismissing, while the pickers still hold the chosen
            // values.
            case R.id.btnOk:
                getSelectedDateTime();
                dateTimeDialog.dismiss();
                break;
        }
    }

    /**
     * Refuses first when images plus videos have reached MAX_PRODUCT_MEDIA. Below API 23
     * permissions are granted at install time, so the chooser opens at once; otherwise each
     * missing storage or camera permission is requested together, and the chooser opens from
     * onRequestPermissionsResult.
     */
    void checkMediaPermissions() {
        if (videoCount + imageCount == AppConstants.MAX_PRODUCT_MEDIA) {
            ViewUtils.showToast(currentActivity(), String.format(getString(R.string.product_media), AppConstants.MAX_PRODUCT_MEDIA));
            return;
        }

        if (Build.VERSION.SDK_INT < 23) {
            fun_dialogProfilePic();
        } else {

            boolean readPermission = PermissionManager.checkReadStoragePermission(currentActivity());
            boolean writePermission = PermissionManager.checkWriteStoragePermission(currentActivity());
            boolean cameraPermission = PermissionManager.checkCameraPermission(currentActivity());

            ArrayList<String> pendingPer = new ArrayList<>();
            if (!readPermission) {
                pendingPer.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (!writePermission) {
                pendingPer.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (!cameraPermission) {
                pendingPer.add(Manifest.permission.CAMERA);
            }
            // Stored so the permission callback can tell whether every requested permission was
            // granted.
            pendingPermissionCount = pendingPer.size();
            if (pendingPer.size() == 0) {
                fun_dialogProfilePic();
            } else {
                PermissionManager.askAllPermision(currentActivity(), pendingPer);
            }
        }
    }

    /**
     * Counts the granted entries and opens the chooser only when all requested permissions were
     * granted. For example, if 3 were asked for and 2 granted, nothing opens. The request code is
     * not checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        int granted = 0;
        for (int i : grantResults) {
            if (i == PackageManager.PERMISSION_GRANTED) {
                ++granted;
            }
        }

        if (pendingPermissionCount == granted) {
            fun_dialogProfilePic();
        }
    }

    /**
     * Shows the camera-or-gallery chooser. Each option dismisses the dialog before starting its
     * activity, whose result arrives in onActivityResult.
     */
    private void fun_dialogProfilePic() {
        final Dialog dialog = new Dialog(currentActivity(), R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.layout_image_selection);
        dialog.setCancelable(true);
        dialog.findViewById(R.id.popup_is_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dispatchTakePictureIntent();
            }
        });
        dialog.findViewById(R.id.popup_is_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // This assignment replaces the ACTION_PICK intent, so ACTION_GET_CONTENT is
                // launched. The combined type together with EXTRA_MIME_TYPES lets the picker offer
                // both images and videos.
                pickPhoto = new Intent(Intent.ACTION_GET_CONTENT);
                pickPhoto.setType("image/* video/*");
                pickPhoto.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                startActivityForResult(pickPhoto, AppConstants.REQUEST_PICK_IMAGE);
            }
        });

        dialog.show();

    }

    /**
     * Stops with a toast when the device has no camera and does nothing when no app handles image
     * capture. If the output file cannot be created, the exception is swallowed, cameraFile stays
     * null and no camera is launched.
     */
    public void dispatchTakePictureIntent() {

        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            ViewUtils.showToast(currentActivity(), getString(R.string.device_camera_not_found));
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            cameraFile = null;
            try {
                cameraFile = ImageFunctions.createImageFile(currentActivity());
            } catch (Exception ex) {

            }

            if (cameraFile != null) {
                // KitKat and older get a plain file URI. Newer versions get a FileProvider content
                // URI, whose authority must match the provider declared for the app or
                // getUriForFile throws.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    mediaUri = Uri.fromFile(cameraFile);
                } else {
                    mediaUri = FileProvider.getUriForFile(currentActivity(), "com.obtevan.reval" + ".fileprovider", cameraFile);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mediaUri);
                takePictureIntent.putExtra("return-data", true);
                // Lets the camera app write the photo through the content URI given as
                // EXTRA_OUTPUT.
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(takePictureIntent, AppConstants.REQUEST_TAKE_PHOTO);

            }
        }
    }

    /**
     * Each accepted result builds a ProductsMedia and falls through to the add at the end. A
     * cancel, a refused limit or an unknown request code returns first, so nothing is added and no
     * counter changes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ProductsMedia productsMedia;
        switch (requestCode) {

            case AppConstants.REQUEST_PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    // The picked content URI is resolved to a file path, and that path is stored
                    // as the media name, which the save requests later upload.
                    mediaUri = Uri.parse(data.getDataString());
                    productsMedia = new ProductsMedia();
                    String path = FileUtility.getPath(currentActivity(), mediaUri);
                    if (ImageFunctions.isImageFile(path)) {
                        productsMedia.setMedia_type(AppConstants.MEDIA_TYPE_IMAGE);
                        // Counts only rise by one after this check passes, so equality is enough
                        // to catch the limit.
                        if (imageCount == AppConstants.MAX_PRODUCT_IMAGES) {
                            ViewUtils.showToast(currentActivity(), getString(R.string.product_images));
                            return;
                        } else {
                            ++imageCount;
                        }
                        productsMedia.setMedia_name(path);
                    } else {
                        productsMedia.setMedia_type(AppConstants.MEDIA_TYPE_VIDEO);
                        if (videoCount == AppConstants.MAX_PRODUCT_VIDEO) {
                            ViewUtils.showToast(currentActivity(), getString(R.string.product_video));
                            return;
                        } else {
                            // A video longer than MAX_VIDEO_DURATION_IN_MILISECOND is refused, and
                            // a duration of 0 is refused as a video whose length could not be
                            // read. Only a duration between these two is counted and added.
                            long video_duration = Utility.videoDurationInMiliseconds(currentActivity(), path);
                            if (video_duration > AppConstants.MAX_VIDEO_DURATION_IN_MILISECOND) {
                                // 18 sec
                                ViewUtils.showToast(currentActivity(), getString(R.string.product_video_limit));
                                return;
                            } else if (video_duration == 0) {
                                ViewUtils.showToast(currentActivity(), getString(R.string.product_video_no_size));
                                return;
                            } else {
                                ++videoCount;
                            }
                        }
                        productsMedia.setMedia_name(path);
                    }
                } else {
                    return;
                }

                break;
            case AppConstants.REQUEST_TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    productsMedia = new ProductsMedia();
                    // cameraFile was set by dispatchTakePictureIntent before the camera started,
                    // and the camera wrote its output there.
                    String path = cameraFile.getAbsolutePath();
                    productsMedia.setMedia_name(path);
                    if (ImageFunctions.isImageFile(path)) {
                        productsMedia.setMedia_type(AppConstants.MEDIA_TYPE_IMAGE);

                        if (imageCount == AppConstants.MAX_PRODUCT_IMAGES) {
                            ViewUtils.showToast(currentActivity(), getString(R.string.product_images));
                            return;
                        } else {
                            ++imageCount;
                        }

                    } else {
                        productsMedia.setMedia_type(AppConstants.MEDIA_TYPE_VIDEO);
                        if (videoCount == AppConstants.MAX_PRODUCT_VIDEO) {
                            ViewUtils.showToast(currentActivity(), getString(R.string.product_video));
                            return;
                        } else {
                            long video_duration = Utility.videoDurationInMiliseconds(currentActivity(), path);
                            if (video_duration > AppConstants.MAX_VIDEO_DURATION_IN_MILISECOND) {
                                // 18 sec
                                ViewUtils.showToast(currentActivity(), getString(R.string.product_video_limit));
                                return;
                            } else if (video_duration == 0) {
                                ViewUtils.showToast(currentActivity(), getString(R.string.product_video_no_size));
                                return;
                            } else {
                                ++videoCount;
                            }
                        }
                    }
                } else {
                    return;
                }

                break;

            // Other results, such as the one from the zoom screen, add no media.
            default:
                return;
        }
        // Reached only after a pick passed every check, with its counter already raised.
        mediaList.add(productsMedia);
        bindProductImageList();
    }

    /**
     * Builds the dialog only on first use and reuses it afterwards. It routes OK, Cancel and both
     * tabs to onClick.
     */
    private void setupDateTimeDialog() {
        if (dateTimeDialog == null) {
            dateTimeDialog = ViewUtils.showDateTimePicker(currentActivity());
            datePicker = dateTimeDialog.findViewById(R.id.datepicker);
            timePicker = dateTimeDialog.findViewById(R.id.timepicker);
            tabDateTitle = dateTimeDialog.findViewById(R.id.tabDateTitle);
            tabTimeTitle = dateTimeDialog.findViewById(R.id.tabTimeTitle);
            dateTimeDialog.findViewById(R.id.btnOk).setOnClickListener(this);
            dateTimeDialog.findViewById(R.id.btnCancel).setOnClickListener(this);
            tabDateTitle.setOnClickListener(this);
            tabTimeTitle.setOnClickListener(this);
        }
    }

    private void getSelectedDateTime() {

    }

    /**
     * Checks run in order and stop at the first failure, showing an alert. On success the dish
     * fields hold the trimmed name, the price without its symbol, the quantity and the
     * description, all ready for the save calls.
     */
    boolean validateForm() {
        mediaCount = mediaList.size();

        // Edit mode needs at least one media item of any type, but a new product also needs at
        // least one image, so videos alone are refused.
        if (mediaCount == 0 || (!editMode && imageCount == 0)) {
            ViewUtils.showAlertMsg(currentActivity(), null, getString(R.string.product_media_upload));
            return false;
        }

        dishName = productNameEdit.getText().toString().trim();
        if (dishName.isEmpty()) {
            ViewUtils.showAlertMsg(currentActivity(), null, getString(R.string.enter_product_name));
            return false;
        }

        // The field holds the digits followed by the symbol the watcher appended; after removing
        // it, for example, "12.5" is parsed as 12.5 and accepted.
        dishPrice = priceEdit.getText().toString().trim();

        //Remove the currency symbol
        dishPrice = dishPrice.replace(getString(R.string.currency_symbol),"").trim();

        if (dishPrice.isEmpty()) {
            ViewUtils.showAlertMsg(currentActivity(), null, getString(R.string.enter_product_price));
            return false;
        } else {
            try {
                // Zero and negative prices are refused with their own message.
                if (Float.parseFloat(dishPrice) <= 0) {
                    ViewUtils.showAlertMsg(currentActivity(), null, getString(R.string.product_price_greaterthan_0));
                    return false;
                }
            } catch (NumberFormatException e) {
                // A price of only a decimal point is no number.
                ViewUtils.showAlertMsg(currentActivity(), null, getString(R.string.enter_product_price));
                return false;
            }
        }

        String strQty = quantityEdit.getText().toString().trim();
        if (strQty.isEmpty()) {
            ViewUtils.showAlertMsg(currentActivity(), null, getString(R.string.enter_product_qty));
            return false;
        } else {
            try {
                dishQty = Integer.parseInt(strQty);
            } catch (NumberFormatException e) {
                // Digits beyond an int's range are over the limit too.
                dishQty = 1000;
            }
            // Only 1 to 999 is allowed: "0" gives the greater-than-zero alert and "1000" gives the
            // max-limit alert.
            if (dishQty <= 0) {
                ViewUtils.showAlertMsg(currentActivity(), null, getString(R.string.product_qty_greaterthan_0));
                return false;
            } else if (dishQty > 999) {
                ViewUtils.showAlertMsg(currentActivity(), null, getString(R.string.product_qty_max_limit));
                return false;
            }
        }

        // Unlike the name and price, the description is not trimmed, so only an empty field is
        // refused.
        dishDesc = descriptionEdit.getText().toString();
        if (dishDesc.isEmpty()) {
            ViewUtils.showAlertMsg(currentActivity(), null, getString(R.string.enter_product_desc));
            return false;
        }
        return true;
    }

    /**
     * Uploads every item in mediaList as a file path, along with the chef id, stored location and
     * keys. If building or starting the call throws, the counter and spinner are restored; the
     * reply comes back to onResponse with ADD_PRODUCT.
     */
    private void callApiaddProduct() {

        if (Utility.isConnected(getApplicationContext())) {
            pendingRequests++;
            try {
                progressBar.setVisibility(View.VISIBLE);
                SessionVariables sessionvariables = SessionVariables.getInstance(currentActivity());
                ArrayList<String> files = new ArrayList<>();
                for (int i = 0; i < mediaList.size(); i++) {

                    files.add(mediaList.get(i).getMedia_name());

                }
                mediaCount = files.size();

                AddProductRequest request = new AddProductRequest(currentActivity());
                request.setDish_media(files);
                request.setDish_number_of_media(mediaCount);
                // The chef id is the signed-in user's id from the session.
                request.setChefId(sessionvariables.getSesstionUserId());
                request.setDish_name(dishName);
                request.setDish_price(dishPrice);
                request.setDish_qty(dishQty);
                request.setDish_desc(dishDesc);
                request.setCharity_name("");
                request.setLatitude(sessionvariables.getLocationStringData(SessionVariables.KEY_LATITUDE));
                request.setLongitude(sessionvariables.getLocationStringData(SessionVariables.KEY_LONGITUDE));
                request.setAccess_key(sessionvariables.getStringAccessToken(SessionVariables.KEY_ACCESS_KEY));
                request.setSecret_key(sessionvariables.getStringAccessToken(SessionVariables.KEY_SECRET_KEY));

                (new AsyncMultipartCall(currentActivity(), request, WebConstants.URL_ADD_PRODUCT, WebConstants.ADD_PRODUCT, false, "Please wait", this, null)).execute();

            } catch (Exception excp) {
                --pendingRequests;
                progressBar.setVisibility(View.GONE);
            }
        } else {
            ViewUtils.showToast(currentActivity(), getString(R.string.no_internet));
        }
    }

    /**
     * Sends only the changes for the product in dishId: new files, the ids of removed server
     * media, the edited fields and the active flag. The reply comes back to onResponse with
     * EDIT_PRODUCT.
     */
    private void callApiEditProduct() {

        if (Utility.isConnected(getApplicationContext())) {
            pendingRequests++;
            try {
                progressBar.setVisibility(View.VISIBLE);
                SessionVariables sessionvariables = SessionVariables.getInstance(currentActivity());
                ArrayList<String> files = new ArrayList<>();
                for (int i = 0; i < mediaList.size(); i++) {
                    // An id of 0 marks media picked on this screen; media already on the server is
                    // not uploaded again.
                    if (mediaList.get(i).getId() == 0) {
                        files.add(mediaList.get(i).getMedia_name());
                    }
                }
                mediaCount = files.size();
                AddProductRequest request = new AddProductRequest(currentActivity());
                request.setDish_media(files);
                request.setDish_number_of_media(mediaCount);
                request.setDishId( dishId);
                request.setDish_name(dishName);
                request.setDish_price(dishPrice);
                request.setDish_qty(dishQty);
                request.setDish_desc(dishDesc);
                // The switch maps to 1 for active and 0 for inactive.
                request.setIs_Active(activeSwitch.isChecked() ? 1 : 0);
                request.setCharity_name("");
                request.setDeleted_id(deletedMediaIds);
                request.setAccess_key(sessionvariables.getStringAccessToken(SessionVariables.KEY_ACCESS_KEY));
                request.setSecret_key(sessionvariables.getStringAccessToken(SessionVariables.KEY_SECRET_KEY));
                (new AsyncMultipartCall(currentActivity(), request, WebConstants.URL_EDIT_PRODUCT, WebConstants.EDIT_PRODUCT, false, getString(R.string.please_wait), this, null)).execute();

            } catch (Exception excp) {
                --pendingRequests;
                progressBar.setVisibility(View.GONE);
            }
        } else {
            ViewUtils.showToast(currentActivity(), getString(R.string.no_internet));
        }
    }


    /**
     * The first call creates the adapter over mediaList, and later calls only notify it. Either
     * way, the recycler is shown when there is media, and the add-image layout is shown when the
     * list is empty.
     */
    private void bindProductImageList() {
        if (mediaAdapter == null) {
            mediaAdapter = new AdapterProductMediaList(currentActivity(), mediaList, this);
            productImageRecycler.setAdapter(mediaAdapter);
        } else {
            mediaAdapter.notifyDataSetChanged();
        }
        if (mediaList != null && mediaList.size() > 0) {
            productImageRecycler.setVisibility(View.VISIBLE);
            findViewById(R.id.layoutAddImage).setVisibility(View.GONE);
        } else {
            productImageRecycler.setVisibility(View.GONE);
            findViewById(R.id.layoutAddImage).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Hands the list and start position to MediaZoomActivity, which is started for a result.
     */
    public void openMediaZoomScreen(Activity activity, ArrayList<ProductsMedia> url, int position) {
        MediaZoomActivity.openActivityForResult(activity, url, position);
    }

    /*
     * Web response
     *
     * */


    @Override
    public void onResponse(int requestCode, Object responseObject, Exception exception) {
        // Every reply ends one request, so the counter drops and the spinner hides before
        // dispatch. A non-null response goes to its handler by request code; otherwise the
        // exception, if any, goes to onErrorResponse.
        --pendingRequests;
        progressBar.setVisibility(View.GONE);
        if (responseObject != null) {
            switch (requestCode) {
                case WebConstants.ADD_PRODUCT:
                    onResponseAddProduct(responseObject);
                    break;
                case WebConstants.EDIT_PRODUCT:
                    onResponseEditProduct(responseObject);
                    break;
                case WebConstants.GET_PRODUCT_DETAIL:
                     onResponseGetProductDetail(responseObject);
                    break;
            }
        } else if (exception != null) {
            onErrorResponse(exception);
        }
    }

    /**
     * Cancelling the auto-logout alert needs no action.
     */
    @Override
    public void onDialogCancel() {

    }

    /**
     * Called when the auto-logout alert from onResponseAddProduct is confirmed, because that alert
     * was given this activity as its callback.
     */
    @Override
    public void onDialogSubmit() {
        // The dashboard that opened this screen logs the inactive account out.
        setResult(RESULT_OK, new Intent().putExtra("isactive", false));
        finish();

    }


    /**
     * A failed status keeps the screen open with the server's message, so the user can retry.
     * Success shows the message, returns RESULT_OK and closes.
     */
    private void onResponseEditProduct(Object responseObject) {

        try {
            if (responseObject != null) {
                ResponseParent response = (ResponseParent) responseObject;
                if (response.getStatus() == WebConstants.ResponseStatus.FAILED) {
                    ViewUtils.showAlertMsg(currentActivity(), null, response.getMessage());
                } else {
                    ViewUtils.showToast(currentActivity(), response.getMessage());
                    setResult(RESULT_OK);
                    finish();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * On success the server's is_user_active decides the outcome: 0 shows a non-cancelable alert
     * that closes the screen through onDialogSubmit, and any other value shows the message and
     * closes without setting a result.
     */
    private void onResponseAddProduct(Object responseObject) {
        try {
            if (responseObject != null) {
                ResponseParent response = (ResponseParent) responseObject;
                if (response.getStatus() == WebConstants.ResponseStatus.FAILED) {
                    ViewUtils.showAlertMsg(currentActivity(), null, response.getMessage());
                } else {
                    if (response.getIs_user_active() == 0) {
                        ViewUtils.showAlertWithSingleButton(currentActivity(), getString(R.string.auto_logout_message), false
                                , AddProductActivity.this);
                    } else {
                        ViewUtils.showToast(currentActivity(), response.getMessage());
                        finish();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * A failed status shows the message and leaves the screen. Success fills the form, replaces
     * the media list and counts its images and videos into imageCount and videoCount.
     */
    private void onResponseGetProductDetail(Object responseObject) {
        try {
            if (responseObject != null) {
                ProductResponse response = (ProductResponse) responseObject;
                if (response.getStatus() == WebConstants.ResponseStatus.FAILED) {
                        ViewUtils.showToast(currentActivity(), response.getMessage());
                        onBackPressed();
                } else {
                    setProductDetails(response.getDish());
                    // Clearing before adding keeps a repeated load from duplicating the list.
                    mediaList.clear();
                    mediaList.addAll(response.getDish_Media());
                    for (ProductsMedia media : mediaList) {
                        if (media.getMedia_type() == AppConstants.MEDIA_TYPE_IMAGE) ++imageCount; else ++videoCount;
                    }
                    bindProductImageList();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only an unknown host or a timeout shows a message; other exceptions just end the request
     * with the spinner hidden.
     */
    private void onErrorResponse(Exception exception) {
        progressBar.setVisibility(View.GONE);
        if (exception instanceof UnknownHostException) {
            ViewUtils.showToast(currentActivity(), getString(R.string.no_internet));
        } else if (exception instanceof SocketTimeoutException) {
            ViewUtils.showToast(currentActivity(), getString(R.string.timeout));
        }
    }

    /*
     *
     * Product details
     * */

    private void callApiGetProductDetail() {
        // Asks for one product by the session user's id and dishId. The reply comes back to
        // onResponse with GET_PRODUCT_DETAIL, and a failure while starting the call restores the
        // counter and spinner.
        if (Utility.isConnected(currentActivity())) {
            try {
                pendingRequests++;
                progressBar.setVisibility(View.VISIBLE);
                SessionVariables sessionVariables = SessionVariables.getInstance(currentActivity());
                MyProductRequest request = new MyProductRequest(currentActivity());
                request.setUser_id(sessionVariables.getSesstionUserId());
                request.setDishId(dishId);
                WebserviceWrapper wrapper = new WebserviceWrapper(currentActivity(), request, this, true);
                wrapper.new WebserviceCaller().execute(WebConstants.GET_PRODUCT_DETAIL);
            } catch (Exception excp) {
                --pendingRequests;
                progressBar.setVisibility(View.GONE);
            }
        } else {
            ViewUtils.showToast(currentActivity(), getString(R.string.no_internet));
        }
    }

    /**
     * Fills the form from the server's product. Status 1 means active, and the switch title then
     * offers the opposite state.
     */
    private void setProductDetails(Products dishObject) {
        dishQty = dishObject.getQuantity();
        productNameEdit.setText(dishObject.getTitle());
        // Setting the price fires the price watcher, which appends the currency symbol, the same
        // way it does when the user types a price.
        priceEdit.setText(String.valueOf(dishObject.getPrice()));
        quantityEdit.setText(String.valueOf(dishQty));
        descriptionEdit.setText(dishObject.getDescription());
        if (dishObject.getStatus() == 1) {
            activeSwitch.setChecked(true);
            switchTitle.setText(getString(R.string.switch_to_inactive));
        } else {
            activeSwitch.setChecked(false);
            switchTitle.setText(getString(R.string.switch_to_active));
        }
    }

}
