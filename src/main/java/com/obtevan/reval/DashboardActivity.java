package com.obtevan.reval;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtevan.reval.addressselection.AddressListFragment;
import com.obtevan.reval.base.BaseActivity;
import com.obtevan.reval.cart.CartDetailFragment;
import com.obtevan.reval.chat.ChatFragment;
import com.obtevan.reval.chat.OneToOneChatActivity;
import com.obtevan.reval.contactus.ContactUsFragment;
import com.obtevan.reval.customcontrols.SimpleRatingBar;
import com.obtevan.reval.customcontrols.SlideHolder;
import com.obtevan.reval.findproduct.CustomerHomeFragment;
import com.obtevan.reval.findproduct.FindProductFragment;
import com.obtevan.reval.helper.AppConstants;
import com.obtevan.reval.helper.GlideApp;
import com.obtevan.reval.helper.LocaleHelper;
import com.obtevan.reval.helper.PermissionManager;
import com.obtevan.reval.helper.SessionVariables;
import com.obtevan.reval.helper.Utility;
import com.obtevan.reval.helper.ViewUtils;
import com.obtevan.reval.interfaces.DialogCallBack;
import com.obtevan.reval.localdb.helper.RealmHelper;
import com.obtevan.reval.locationselection.SelectLocationActivity;
import com.obtevan.reval.login.WelcomeActivity;
import com.obtevan.reval.model.MyOrder;
import com.obtevan.reval.model.ProductsPendingReview;
import com.obtevan.reval.myorder.MyOrderFragment;
import com.obtevan.reval.myorder.ProductRatingActivity;
import com.obtevan.reval.product.MyProductFragment;
import com.obtevan.reval.profile.ProfileFragment;
import com.obtevan.reval.seller.SellerStatusFragment;
import com.obtevan.reval.services.BackgroundTaskOnLaunch;
import com.obtevan.reval.services.FusedLocation;
import com.obtevan.reval.settings.SettingFragment;
import com.obtevan.reval.ws.WebConstants;
import com.obtevan.reval.ws.helper.WebserviceWrapper;
import com.obtevan.reval.ws.request.MyOrderRequest;
import com.obtevan.reval.ws.responses.ResponseParent;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.signature.ObjectKey;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Main screen after launch. A slide-out drawer switches fragments in frameView, and its entries
 * differ for sellers and customers. Pushes, badge counts, location prompts and logout are handled
 * here. A userId of 0 is treated as signed out throughout.
 */
public class DashboardActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, SlideHolder.OnSlideListener, DialogCallBack, WebserviceWrapper.WebserviceResponse {
    private static final String TAG = "DashboardActivity";
    /**
     * value of Context.RECEIVER_NOT_EXPORTED (API 33)
     */
    private static final int FLAG_RECEIVER_NOT_EXPORTED = 0x4;

    TextView txtDrawerFind, txtDrawerMyOrder, txtDrawerMyOrderData, txtDrawerMyProduct, txtDrawerPaymentMethod, txtDrawerChat, txtDrawerChatData;
    TextView txtDrawerProfile, txtDrawerSellerStatus, txtDrawerSettings, txtDrawerSavedAddress, txtDrawerCart, txtDrawerContactUs;
    TextView txtToolbarTitle;
    TextView badgeMenu, badgeMyOrder, badgeMyChat;

    ProgressBar progressBar;

    SlideHolder slideHolder;
    RelativeLayout layoutTransparentBlack;

    ImageView imgOverflow, imgSearch;
    SimpleRatingBar ratingBar;
    /**
     * View id of the drawer entry last loaded. It also decides whether the in-drawer badges show.
     */
    int selectedMenuId;
    TextView txtDrawerLogout;
    Dialog logoutDialog;
    boolean isSeller;
    /**
     * Counts calls awaiting onResponse. The progress dialog closes when it reaches 0 or below.
     */
    int pendingRequestCount = 0;
    long userId;

    public static void openActivity(Activity activity) {
        Intent intent = new Intent(activity, DashboardActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.translate_right_to_left, R.anim.translate);
    }

    public static void openActivity(Context mContext, ArrayList<ProductsPendingReview> ratingData) {
        Intent intent = new Intent(mContext, DashboardActivity.class);
        intent.putExtra("rating_data", ratingData);
        // The two flags are distinct bits, so adding them equals OR-ing them. With SINGLE_TOP, an
        // instance already on top receives the intent in onNewIntent and no new one is created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mContext.startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        /**
         set true if role is seller
         */
        isSeller = SessionVariables.getInstance(getActivityContext()).getIntegerData(SessionVariables.KEY_USER_ROLE_ID) == AppConstants.USER_ROLE_SELLER;
        userId = SessionVariables.getInstance(getActivityContext()).getSesstionUserId();
        SessionVariables.getInstance(getActivityContext());
        // findUI must run before setDrawerValues, which uses the views it looks up.
        findUI();
        setDrawerValues();
        slideHolder.setEnabled(false);
        boolean openDefault = true;
        // A Message push opens the chat but leaves openDefault true, so the default screen is
        // still loaded under it.
        if (getIntent().hasExtra("push_message")) {  //in case open from notification
            if (getIntent().getStringExtra("push_message").equals("order")) {
                openDefault = false;
                loadDrawerData(txtDrawerMyOrder);
                loadDrawerData(txtDrawerMyOrderData);
            } else if (getIntent().getStringExtra("push_message").equals("Message")) {
                OneToOneChatActivity.openActivity(getActivityContext(), getIntent().getLongExtra("friend_id", 0), getIntent().getLongExtra("order_id", 0));// open chat
            }
        }
        if (openDefault) {
            if (isSeller) {
                // Both order entries are passed so each is coloured and marked selected. Each call
                // posts its own delayed load.
                loadDrawerData(txtDrawerMyOrder); // open my orders screen
                loadDrawerData(txtDrawerMyOrderData); // open my orders screen
            } else {
                // Skipped when the activity is launched with rating data.
                if (!getIntent().hasExtra("rating_data"))
                    BackgroundTaskOnLaunch.startProcess(getActivityContext());
                if (AppConstants.LOAD_ORDER_FRAGMENT)
                    openMyOrder();
                else
                    loadDrawerData(txtDrawerFind);
            }
        }
        callApiUnreadCount();
        //location permission
        if (PermissionManager.checkLocationPermission(getActivityContext())) {
            if (!Utility.isGPSEnabled(this))
                showAlertGPS(this);
            else
                dismissAlertGPS();
        } else
            showAlertLocation(getActivityContext());
    }

    void findUI() {
        progressBar = (ProgressBar) findViewById(R.id.actDashboardProgressBar);

        txtToolbarTitle = (TextView) findViewById(R.id.txtToolbarTitle);
        imgOverflow = (ImageView) findViewById(R.id.imgOverflow);
        imgSearch = (ImageView) findViewById(R.id.imgSearch);
        slideHolder = (SlideHolder) findViewById(R.id.slideHolder);
        layoutTransparentBlack = (RelativeLayout) findViewById(R.id.layoutTransparantBlack);

        ratingBar = (SimpleRatingBar) findViewById(R.id.ratingbar);

        txtDrawerFind = (TextView) findViewById(R.id.drawerFind);
        txtDrawerMyOrder = (TextView) findViewById(R.id.drawerMyOrder);
        txtDrawerMyOrderData = (TextView) findViewById(R.id.drawerMyOrderData);
        txtDrawerMyProduct = (TextView) findViewById(R.id.drawerMyProduct);
        txtDrawerPaymentMethod = (TextView) findViewById(R.id.drawerPaymentMethod);
        txtDrawerChat = (TextView) findViewById(R.id.drawerChat);
        txtDrawerChatData = (TextView) findViewById(R.id.drawerChatData);
        txtDrawerContactUs = (TextView) findViewById(R.id.drawerContactUs);
        txtDrawerProfile = (TextView) findViewById(R.id.drawerProfile);
        txtDrawerSellerStatus = (TextView) findViewById(R.id.drawerSellerStatus);
        txtDrawerSettings = (TextView) findViewById(R.id.drawerSettings);
        txtDrawerSavedAddress = (TextView) findViewById(R.id.drawerSavedAddress);
        txtDrawerCart = (TextView) findViewById(R.id.drawerCart);

        badgeMenu = (TextView) findViewById(R.id.badgeMenu);
        badgeMyOrder = (TextView) findViewById(R.id.badgeMyOrder);
        badgeMyChat = (TextView) findViewById(R.id.badgeMyChat);


        findViewById(R.id.layoutProfileTop).setOnClickListener(this);
        imgOverflow.setOnClickListener(this);
        imgSearch.setOnClickListener(this);
        slideHolder.setOnSlideListener(this);
        slideHolder.setOnSlideListener(this);

        setDrawerWidth();
    }

    /**
     * set drawer width to 270dp
     */
    private void setDrawerWidth() {
        View view = findViewById(R.id.navigationDrawer);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = Utility.dpToPx(getActivityContext(), 270);
        view.setLayoutParams(params);
    }

    private void setDrawerValues() {
        // Any language other than en makes the drawer slide from the other side.
        if (SessionVariables.getInstance(getActivityContext()).getUserLanguage().equals("en")) {
            slideHolder.setDirection(1);  //In build library for directions 1 for left and -1 for right
        } else {
            slideHolder.setDirection(-1);  //In build library for directions 1 for left and -1 for right
        }
        setupUserProfile();
        //find, My orders, my product, payment method, chat, saved address, profile,
        // seller status, settings, contact us, logout
        findViewById(R.id.drawerFind).setOnClickListener(this);
        findViewById(R.id.drawerMyOrder).setOnClickListener(this);
        findViewById(R.id.drawerMyOrderData).setOnClickListener(this);
        findViewById(R.id.drawerMyProduct).setOnClickListener(this);
        findViewById(R.id.drawerPaymentMethod).setOnClickListener(this);
        findViewById(R.id.drawerChat).setOnClickListener(this);
        findViewById(R.id.drawerChatData).setOnClickListener(this);

        findViewById(R.id.drawerProfile).setOnClickListener(this);
        findViewById(R.id.drawerSellerStatus).setOnClickListener(this);
        findViewById(R.id.drawerSettings).setOnClickListener(this);
        findViewById(R.id.drawerContactUs).setOnClickListener(this);
        txtDrawerLogout = (TextView) findViewById(R.id.drawerOptionLogout);
        txtDrawerLogout.setOnClickListener(this);

        if (isSeller) {
            // Sellers get no listener on saved address or cart, since those entries are hidden.
            findViewById(R.id.drawerSellerStatus).setVisibility(View.VISIBLE);
            findViewById(R.id.drawerSavedAddress).setVisibility(View.GONE);
            findViewById(R.id.drawerCart).setVisibility(View.GONE);
        } else {
            findViewById(R.id.drawerSellerStatus).setVisibility(View.GONE);
            findViewById(R.id.drawerSavedAddress).setVisibility(View.VISIBLE);
            findViewById(R.id.drawerCart).setVisibility(View.VISIBLE);
            findViewById(R.id.drawerSavedAddress).setOnClickListener(this);
            findViewById(R.id.drawerCart).setOnClickListener(this);
        }
        // Runs after txtDrawerLogout is looked up above, since setupFont sets its typeface.
        setupFont();
    }

    /**
     * use the arabic fonts when arabic language was selected
     */
    private void setupFont() {
        SessionVariables sessionVariables = SessionVariables.getInstance(getActivityContext());
        boolean isLanguageSelected = sessionVariables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED);
        String appLanguage = sessionVariables.getStringData(SessionVariables.KEY_USER_LANGUAGE);
        if (isLanguageSelected && appLanguage.equals("ar")) {
            Typeface typefaceMedium = Typeface.createFromAsset(getActivityContext().getAssets(), "fonts/arbfonts_swissra_medium.ttf");
            Typeface typefaceBold = Typeface.createFromAsset(getActivityContext().getAssets(), "fonts/arbfonts_swissra_condensed_bold.ttf");
            txtDrawerFind.setTypeface(typefaceMedium);
            txtDrawerMyOrder.setTypeface(typefaceMedium);
            txtDrawerMyProduct.setTypeface(typefaceMedium);
            txtDrawerSavedAddress.setTypeface(typefaceMedium);
            txtDrawerProfile.setTypeface(typefaceMedium);
            txtDrawerChat.setTypeface(typefaceMedium);
            txtDrawerSellerStatus.setTypeface(typefaceMedium);
            txtDrawerCart.setTypeface(typefaceMedium);
            txtDrawerSettings.setTypeface(typefaceMedium);
            txtDrawerContactUs.setTypeface(typefaceMedium);
            txtDrawerLogout.setTypeface(typefaceMedium);
            txtToolbarTitle.setTypeface(typefaceBold);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.layoutProfileTop:
                slideHolder.toggle();
                if (userId == 0) {
                    ViewUtils.showLoginRequiredAlert(getActivityContext());
                    return;
                }
                // No break follows. After the login check, the tap falls through to the drawer
                // cases and loads the profile entry as if it had been tapped. A guest (userId 0)
                // gets the login alert instead and nothing loads.
                view = txtDrawerProfile;
            case R.id.drawerFind:
            case R.id.drawerMyOrder:
            case R.id.drawerMyOrderData:
            case R.id.drawerMyProduct:
            case R.id.drawerChat:
            case R.id.drawerChatData:
            case R.id.drawerProfile:
            case R.id.drawerCart:
            case R.id.drawerContactUs:
            case R.id.drawerSellerStatus:
            case R.id.drawerSettings:
            case R.id.drawerSavedAddress:
            case R.id.drawerPaymentMethod:
                loadDrawerData(view);
                break;
            case R.id.imgOverflow:
                slideHolder.toggle();
                break;
            case R.id.drawerOptionLogout:
                // A guest has no server session, so the local logout runs at once and leads to the
                // welcome screen.
                if (userId == 0)
                    fun_logout();
                else
                    logout_alert();
                break;
            case R.id.imgSearch: {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frameView);
                if (fragment instanceof FindProductFragment) {
                    ((FindProductFragment) fragment).showSearch();
                } else if (fragment instanceof AddressListFragment) {
                    SelectLocationActivity.openActivityForResult(getActivityContext(), AppConstants.REQUEST_ADD_ADDRESS);
                }
                break;
            }
        }
    }

    /**
     * load data on selected menu item from drawer
     */
    private void loadDrawerData(final View view) {
        if (slideHolder.isOpened())
            slideHolder.toggle();
        // The screen switch runs 500 ms later, after the drawer toggle above has started. Each
        // call posts its own load, so when several calls come in a row, the last load to run
        // decides the frame.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // When no view matches the previous id, only the new entry is coloured.
                if (view.getId() != selectedMenuId) {
                    View prevItem = findViewById(selectedMenuId);
                    if (prevItem != null) {
                        ((TextView) view).setTextColor(ContextCompat.getColor(getActivityContext(), R.color.colorOrange));
                        if (prevItem instanceof TextView)
                            ((TextView) prevItem).setTextColor(ContextCompat.getColor(getActivityContext(), R.color.selector_text_drawer));
                    } else {
                        selectedMenuId = view.getId();
                        ((TextView) view).setTextColor(ContextCompat.getColor(getActivityContext(), R.color.colorOrange));
                    }
                    DrawerItemIconSet((String) view.getTag());

                }
                DrawerItemIconSet((String) view.getTag());
                selectedMenuId = view.getId();
                imgSearch.setVisibility(View.GONE);

                // Every drawer entry must carry a String tag. A non-String tag fails the casts,
                // and a null tag makes the switch throw. Tags 4 and 20 both open chat, and tag 3
                // only shows a toast.
                switch ((String) view.getTag()) {
                    case AppConstants.DRAWER_FIND:
                        openFindProducts();
                        break;
                    case AppConstants.DRAWER_MY_ORDER:
                        openMyOrder();
                        break;
                    case AppConstants.DRAWER_MY_PRODUCT:
                        openMyProduct();
                        break;
                    case AppConstants.DRAWER_PAYMENT:     //PAYMENT METHOD
                        ViewUtils.showToast(getActivityContext(), "In Progress");
                        break;
                    case AppConstants.DRAWER_CHAT:
                    case AppConstants.DRAWER_CHAT_DATA:
                        openMyChat();
                        break;
                    case AppConstants.DRAWER_SAVED_ADDRESS:
                        openSavedAddress();
                        break;
                    case AppConstants.DRAWER_PROFILE:            //PROFILE
                        openUserProfile();
                        break;
                    case AppConstants.DRAWER_SELLER_STATUS:
                        openSellerStatus();
                        break;
                    case AppConstants.DRAWER_CART:
                        openCart();
                        break;
                    case AppConstants.DRAWER_CANTACTUS:
                        openCantactUs();
                        break;
                    case AppConstants.DRAWER_SETTING:
                        openSettings();
                        break;
                }
                // Reapplies the stored count now that selectedMenuId is updated, since showBadge
                // hides the menu badges for most entries.
                showBadge(SessionVariables.getInstance(getActivityContext()).getIntegerData(SessionVariables.KEY_BADGE));
            }
        }, 500);
    }

    /**
     * set customer home screen products fragment
     */
    private void openCustomerHomeProducts() {
        findViewById(R.id.layoutToolbar).setVisibility(View.GONE);
        imgSearch.setVisibility(View.GONE);
        replaceFragment(CustomerHomeFragment.newInstance());
    }

    private void openFindProducts() {
        openCustomerHomeProducts();
    }


    /**
     * A guest gets the login alert, and the current screen stays.
     */
    private void openMyOrder() {
        if (userId == 0)
            ViewUtils.showLoginRequiredAlert(getActivityContext());
        else {
            findViewById(R.id.layoutToolbar).setVisibility(View.VISIBLE);
            txtToolbarTitle.setText(getString(R.string.my_orders));
            replaceFragment(MyOrderFragment.newInstance());
        }
    }

    private void openMyProduct() {
        findViewById(R.id.layoutToolbar).setVisibility(View.VISIBLE);
        txtToolbarTitle.setText(getString(R.string.my_products));
        replaceFragment(MyProductFragment.newInstance());
    }

    private void openMyChat() {
        if (userId == 0)
            ViewUtils.showLoginRequiredAlert(getActivityContext());
        else {
            findViewById(R.id.layoutToolbar).setVisibility(View.VISIBLE);
            txtToolbarTitle.setText(getString(R.string.chat));
            replaceFragment(ChatFragment.newInstance());
        }
    }

    private void openSellerStatus() {
        findViewById(R.id.layoutToolbar).setVisibility(View.VISIBLE);
        txtToolbarTitle.setText(getString(R.string.status));
        replaceFragment(SellerStatusFragment.newInstance());
    }

    private void openCart() {
        if (userId == 0)
            ViewUtils.showLoginRequiredAlert(getActivityContext());
        else {
            findViewById(R.id.layoutToolbar).setVisibility(View.VISIBLE);
            txtToolbarTitle.setText(getString(R.string.your_cart));
            replaceFragment(CartDetailFragment.newInstance());
        }
    }

    private void openCantactUs() {
        findViewById(R.id.layoutToolbar).setVisibility(View.VISIBLE);
        txtToolbarTitle.setText(getString(R.string.contact_us));
        replaceFragment(ContactUsFragment.newInstance());
    }

    private void openSettings() {
        findViewById(R.id.layoutToolbar).setVisibility(View.VISIBLE);
        txtToolbarTitle.setText(getString(R.string.settings));
        replaceFragment(SettingFragment.newInstance());
    }

    private void openSavedAddress() {
        if (userId == 0)
            ViewUtils.showLoginRequiredAlert(getActivityContext());
        else {
            findViewById(R.id.layoutToolbar).setVisibility(View.VISIBLE);
            imgSearch.setVisibility(View.VISIBLE);
            imgSearch.setImageResource(R.drawable.icon_add_new);
            txtToolbarTitle.setText(getString(R.string.saved_address));
            replaceFragment(AddressListFragment.newInstance());
        }
    }

    private void openUserProfile() {
        if (userId == 0)
            ViewUtils.showLoginRequiredAlert(getActivityContext());
        else {
            findViewById(R.id.layoutToolbar).setVisibility(View.GONE);
            imgSearch.setVisibility(View.GONE);
            txtToolbarTitle.setText(getString(R.string.profile));
            replaceFragment(ProfileFragment.newInstance());
        }
    }


    public void DrawerItemIconSet(String tag) {
        switch (tag) {
            case AppConstants.DRAWER_FIND:     //FIND PRODUCT
                txtDrawerFind.setSelected(true);
                txtDrawerMyOrder.setSelected(false);
                txtDrawerMyOrderData.setSelected(false);
                txtDrawerMyProduct.setSelected(false);
                txtDrawerPaymentMethod.setSelected(false);
                txtDrawerChat.setSelected(false);
                txtDrawerChatData.setSelected(false);
                txtDrawerSavedAddress.setSelected(false);
                txtDrawerProfile.setSelected(false);
                txtDrawerSellerStatus.setSelected(false);
                txtDrawerCart.setSelected(false);
                txtDrawerSettings.setSelected(false);
                break;
            case AppConstants.DRAWER_MY_ORDER:     //MY ORDER
                txtDrawerFind.setSelected(false);
                txtDrawerMyOrder.setSelected(true);
                txtDrawerMyOrderData.setSelected(true);
                txtDrawerMyProduct.setSelected(false);
                txtDrawerPaymentMethod.setSelected(false);
                txtDrawerChat.setSelected(false);
                txtDrawerChatData.setSelected(false);
                txtDrawerSavedAddress.setSelected(false);
                txtDrawerProfile.setSelected(false);
                txtDrawerSellerStatus.setSelected(false);
                txtDrawerCart.setSelected(false);
                txtDrawerSettings.setSelected(false);
                break;
            case AppConstants.DRAWER_MY_PRODUCT:     //MY PRODUCT
                txtDrawerFind.setSelected(false);
                txtDrawerMyOrder.setSelected(false);
                txtDrawerMyOrderData.setSelected(false);
                txtDrawerMyProduct.setSelected(true);
                txtDrawerPaymentMethod.setSelected(false);
                txtDrawerChat.setSelected(false);
                txtDrawerChatData.setSelected(false);
                txtDrawerSavedAddress.setSelected(false);
                txtDrawerProfile.setSelected(false);
                txtDrawerSellerStatus.setSelected(false);
                txtDrawerCart.setSelected(false);
                txtDrawerSettings.setSelected(false);
                break;
            case AppConstants.DRAWER_PAYMENT:     //PAYMENT METHOD
                txtDrawerFind.setSelected(false);
                txtDrawerMyOrder.setSelected(false);
                txtDrawerMyOrderData.setSelected(false);
                txtDrawerMyProduct.setSelected(false);
                txtDrawerPaymentMethod.setSelected(true);
                txtDrawerChat.setSelected(false);
                txtDrawerChatData.setSelected(false);
                txtDrawerSavedAddress.setSelected(false);
                txtDrawerProfile.setSelected(false);
                txtDrawerSellerStatus.setSelected(false);
                txtDrawerCart.setSelected(false);
                txtDrawerSettings.setSelected(false);
                break;
            case AppConstants.DRAWER_CHAT:   //CHAT
                txtDrawerFind.setSelected(false);
                txtDrawerMyOrder.setSelected(false);
                txtDrawerMyOrderData.setSelected(false);
                txtDrawerMyProduct.setSelected(false);
                txtDrawerPaymentMethod.setSelected(false);
                txtDrawerChat.setSelected(true);
                txtDrawerChatData.setSelected(true);
                txtDrawerSavedAddress.setSelected(false);
                txtDrawerProfile.setSelected(false);
                txtDrawerSellerStatus.setSelected(false);
                txtDrawerCart.setSelected(false);
                txtDrawerSettings.setSelected(false);
                break;
            case AppConstants.DRAWER_SAVED_ADDRESS:     //SAVED ADDRESS
                txtDrawerFind.setSelected(false);
                txtDrawerMyOrder.setSelected(false);
                txtDrawerMyOrderData.setSelected(false);
                txtDrawerMyProduct.setSelected(false);
                txtDrawerPaymentMethod.setSelected(false);
                txtDrawerChat.setSelected(false);
                txtDrawerChatData.setSelected(false);
                txtDrawerSavedAddress.setSelected(true);
                txtDrawerProfile.setSelected(false);
                txtDrawerSellerStatus.setSelected(false);
                txtDrawerCart.setSelected(false);
                txtDrawerSettings.setSelected(false);
                break;
            case AppConstants.DRAWER_PROFILE:     //PROFILE
                txtDrawerFind.setSelected(false);
                txtDrawerMyOrder.setSelected(false);
                txtDrawerMyOrderData.setSelected(false);
                txtDrawerMyProduct.setSelected(false);
                txtDrawerPaymentMethod.setSelected(false);
                txtDrawerChat.setSelected(false);
                txtDrawerChatData.setSelected(false);
                txtDrawerSavedAddress.setSelected(false);
                txtDrawerProfile.setSelected(true);
                txtDrawerSellerStatus.setSelected(false);
                txtDrawerCart.setSelected(false);
                txtDrawerSettings.setSelected(false);
                break;
            case AppConstants.DRAWER_SELLER_STATUS:     //SELLER STATUS
                txtDrawerFind.setSelected(false);
                txtDrawerMyOrder.setSelected(false);
                txtDrawerMyOrderData.setSelected(false);
                txtDrawerMyProduct.setSelected(false);
                txtDrawerPaymentMethod.setSelected(false);
                txtDrawerChat.setSelected(false);
                txtDrawerChatData.setSelected(false);
                txtDrawerSavedAddress.setSelected(false);
                txtDrawerProfile.setSelected(false);
                txtDrawerSellerStatus.setSelected(true);
                txtDrawerCart.setSelected(false);
                txtDrawerSettings.setSelected(false);
                break;
            case AppConstants.DRAWER_CART:     //CART
                txtDrawerFind.setSelected(false);
                txtDrawerMyOrder.setSelected(false);
                txtDrawerMyOrderData.setSelected(false);
                txtDrawerMyProduct.setSelected(false);
                txtDrawerPaymentMethod.setSelected(false);
                txtDrawerChat.setSelected(false);
                txtDrawerChatData.setSelected(false);
                txtDrawerSavedAddress.setSelected(false);
                txtDrawerProfile.setSelected(false);
                txtDrawerSellerStatus.setSelected(false);
                txtDrawerCart.setSelected(true);
                txtDrawerSettings.setSelected(false);
                break;
            case AppConstants.DRAWER_SETTING:     //SETTINGS
                txtDrawerFind.setSelected(false);
                txtDrawerMyOrder.setSelected(false);
                txtDrawerMyOrderData.setSelected(false);
                txtDrawerMyProduct.setSelected(false);
                txtDrawerPaymentMethod.setSelected(false);
                txtDrawerChat.setSelected(false);
                txtDrawerChatData.setSelected(false);
                txtDrawerSavedAddress.setSelected(false);
                txtDrawerProfile.setSelected(false);
                txtDrawerSellerStatus.setSelected(false);
                txtDrawerCart.setSelected(false);
                txtDrawerSettings.setSelected(true);
                break;
            case AppConstants.DRAWER_CANTACTUS:   //CONTACT US
                txtDrawerFind.setSelected(false);
                txtDrawerMyOrder.setSelected(false);
                txtDrawerMyOrderData.setSelected(false);
                txtDrawerMyProduct.setSelected(false);
                txtDrawerPaymentMethod.setSelected(false);
                txtDrawerChat.setSelected(false);
                txtDrawerChatData.setSelected(false);
                txtDrawerSavedAddress.setSelected(false);
                txtDrawerProfile.setSelected(false);
                txtDrawerSellerStatus.setSelected(false);
                txtDrawerCart.setSelected(false);
                txtDrawerSettings.setSelected(false);
                txtDrawerContactUs.setSelected(true);
                // Contact us returns here so it skips the shared deselect of txtDrawerContactUs
                // below and stays selected.
                return;
            default:
                // An unknown tag leaves every selection as it was.
                return;
        }
        // Reached by every listed tag except 10.
        txtDrawerContactUs.setSelected(false);
    }

    @Override
    public void onBackPressed() {
        // replaceFragment never adds to the back stack, so back closes the dashboard and does not
        // step through earlier screens.
        finish();
    }

    //SlideHolder slide listener
    @Override
    public void onSlideCompleted(boolean opened) {
        // The dimming layer shows only while the drawer is open.
        layoutTransparentBlack.setVisibility(opened ? View.VISIBLE : View.GONE);
    }

    public void toggleDrawer() {
        slideHolder.toggle();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        showBadge(SessionVariables.getInstance(getActivityContext()).getIntegerData(SessionVariables.KEY_BADGE));
        IntentFilter intentFilterGPS = new IntentFilter();
        intentFilterGPS.addAction("receive_gps");
        // Registered here and unregistered in onPause. The two must stay paired, because
        // unregistering a receiver that is not registered throws.
        registerAppReceiver(mGPSChangeReceiver, intentFilterGPS);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("bg_task");
        intentFilter.addAction("unique_name");
        registerAppReceiver(bgDataRefresh, intentFilter);
        // Restarts location updates once, after the user returns from a settings screen opened by
        // either alert.
        if (gpsSettingPending) {
            gpsSettingPending = false;
            Utility.startNormalLocationService(getActivityContext());
        }
    }

    /**
     * register a receiver for broadcasts sent from within this app only
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the flag keeps other apps from delivering to these receivers. Older versions
        // take the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, FLAG_RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mGPSChangeReceiver);
        unregisterReceiver(bgDataRefresh);
    }

    //If any error occurred
    private void onErrorResponse(Exception e) {
        progressBar.setVisibility(View.GONE); //Hide progress bar
        // Only unknown-host and timeout errors show a toast. Other errors only hide the progress
        // bar.
        if (e instanceof UnknownHostException)
            ViewUtils.showToast(getActivityContext(), getString(R.string.no_internet));
        else if (e instanceof SocketTimeoutException) {
            ViewUtils.showToast(getActivityContext(), getString(R.string.timeout));
        }
    }

    public void logout_alert() {
        logoutDialog = ViewUtils.showLogoutAlert(getActivityContext(), false, this);
    }

    @Override
    public void onDialogSubmit() {
        logoutDialog.dismiss();
        // Only a stored user id above 0 triggers the server logout. Otherwise the session is
        // cleared locally.
        if (SessionVariables.getInstance(getActivityContext()).getSesstionUserId() > 0)
            callApiLogout();
        else
            fun_logout();
    }

    @Override
    public void onDialogCancel() {
        if (logoutDialog != null)
            logoutDialog.dismiss();
    }

    public void callApiLogout() {
        // When offline, the session is cleared locally without a server call.
        if (Utility.isConnected(getActivityContext())) {
            try {
                pendingRequestCount++;
                progressBar.setVisibility(View.VISIBLE);
                SessionVariables sessionVariables = SessionVariables.getInstance(getActivityContext());
                MyOrderRequest request = new MyOrderRequest(getActivityContext());
                request.setUserId(sessionVariables.getSesstionUserId());
                WebserviceWrapper webserviceWrapper = new WebserviceWrapper(getActivityContext(), request, this, true);
                // Request id 6 must match the logout case in onResponse.
                webserviceWrapper.new WebserviceCaller().execute(WebConstants.LOGOUT);
            } catch (Exception e) {
                pendingRequestCount--;
                dismissProgressIfIdle();
            }
        } else {
            fun_logout();
        }
    }

    public void callApiUnreadCount() {
        if (Utility.isConnected(getActivityContext())) {
            try {
                pendingRequestCount++;
                SessionVariables sessionVariables = SessionVariables.getInstance(getActivityContext());
                MyOrderRequest request = new MyOrderRequest(getActivityContext());
                request.setUserId(sessionVariables.getSesstionUserId());
                WebserviceWrapper webserviceWrapper = new WebserviceWrapper(getActivityContext(), request, this, true);
                // Request id 20 must match the unread count case in onResponse.
                webserviceWrapper.new WebserviceCaller().execute(WebConstants.UPDATE_UNREAD_COUNT);
            } catch (Exception e) {
                pendingRequestCount--;
                dismissProgressIfIdle();
            }
        }
    }

    @Override
    public void onResponse(int id, Object response, Exception error) {
        // Every response or error counts down once, and the progress dialog closes when none are
        // pending.
        pendingRequestCount--;
        dismissProgressIfIdle();
        // A response is handled even if an error is also set, and the error path runs only when
        // there is no response. A logout call that ends with no response leaves the session in
        // place.
        if (response != null) {
            switch (id) {
                case WebConstants.LOGOUT:     //logout
                    onResponseLogout(response);
                    break;
                case WebConstants.UPDATE_UNREAD_COUNT:    //unread count
                    onResponseUpdateCount(response);
                    break;
            }
        } else if (error != null) {
            onErrorResponse(error);
        }
    }

    void dismissProgressIfIdle() {
        if (pendingRequestCount <= 0) {
            ViewUtils.dismissProgressDialog();
        }
    }

    private void onResponseUpdateCount(Object response) {
        if (response != null) {
            try {
                ResponseParent responseMain = (ResponseParent) response;
                // A FAILED status keeps the stored badge count unchanged.
                if (responseMain.getStatus() != WebConstants.ResponseStatus.FAILED) {
                    int count = responseMain.getTotal_unread_msg_count();
                    SessionVariables.getInstance(getActivityContext()).putIntegerData(SessionVariables.KEY_BADGE, count);
                    showBadge(count);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any non-null logout response, whatever its status, clears the local session.
     */
    private void onResponseLogout(Object response) {
        fun_logout();
    }

    Activity getActivityContext() {
        return this;
    }

    public void fun_logout() {
        SessionVariables sessionVariables = SessionVariables.getInstance(getActivityContext());
        String latitude = sessionVariables.getLocationStringData(SessionVariables.KEY_LATITUDE);
        String longitude = sessionVariables.getLocationStringData(SessionVariables.KEY_LONGITUDE);
        String isLanguageSelected = sessionVariables.getBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED) + "";
        String appLanguage = sessionVariables.getStringData(SessionVariables.KEY_USER_LANGUAGE);
        // These two keys are removed on their own before the full clear.
        sessionVariables.removeKey(SessionVariables.KEY_SELECTED_EMIRATE_ID);
        sessionVariables.removeKey(SessionVariables.KEY_EMAIL);
        // Location and language are read before the clear and written back after it, so they
        // survive logout. Moving the reads below this line would lose them.
        sessionVariables.clearSAllSession();
        sessionVariables.putStringData(SessionVariables.KEY_LATITUDE, latitude);
        sessionVariables.putStringData(SessionVariables.KEY_LONGITUDE, longitude);
        sessionVariables.putBooleanData(SessionVariables.KEY_USER_LANGUAGE_SELECTED, Boolean.valueOf(isLanguageSelected));
        sessionVariables.putStringData(SessionVariables.KEY_USER_LANGUAGE, appLanguage);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null)
            manager.cancelAll();
        if (FusedLocation.getInstance() != null) {
            FusedLocation.getInstance().stopLocationUpdates();
        }
        showBadge(0);
        Utility.stopBackgroundLocationService(this);
        RealmHelper realmHelper = new RealmHelper(getActivityContext());
        realmHelper.dropRealmDatabase();
        realmHelper.getRealm().close();
        // Finishes the activities of this task before the welcome screen opens, so back does not
        // return to the signed-in screens.
        ActivityCompat.finishAffinity(DashboardActivity.this);
        WelcomeActivity.openActivity(getActivityContext());
    }

    public void onLanguageChanged() {
        // From API 24 the activity is recreated to pick up the new locale. Older versions reopen
        // settings and rebuild the drawer in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            recreate();
        } else {
            openSettings();
            setDrawerValues();
        }
    }

    private void setupUserProfile() {
        ImageView imgProfilePic = (ImageView) findViewById(R.id.imgProfilePic);
        TextView txtProfileName = (TextView) findViewById(R.id.txtProfileName);
        TextView txtProfileEmail = (TextView) findViewById(R.id.txtProfileEmail);
        SessionVariables sessionVariables = SessionVariables.getInstance(getActivityContext());
        GlideApp.with(getActivityContext())
                .load(WebConstants.URL_IMAGE_PROFLE + sessionVariables.getStringData(SessionVariables.KEY_PROFILE_PIC))
                .signature(new ObjectKey(sessionVariables.getStringData(SessionVariables.KEY_MODIFIED_DATE)))
                .placeholder(R.drawable.icon_profile_placeholder)
                .transform(new CircleCrop())
                .into(imgProfilePic);
        txtProfileName.setText(String.format("%s %s",
                sessionVariables.getStringData(SessionVariables.KEY_FIRST_NAME),
                sessionVariables.getStringData(SessionVariables.KEY_LAST_NAME)));
        // Sellers see their rating and no find entry. Customers see their email and no my products
        // entry.
        if (isSeller) {
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setRating(sessionVariables.getFloatData(SessionVariables.KEY_RATING));
            txtProfileEmail.setVisibility(View.GONE);
            findViewById(R.id.drawerFind).setVisibility(View.GONE);
        } else {
            ratingBar.setVisibility(View.GONE);
            txtProfileEmail.setVisibility(View.VISIBLE);
            txtProfileEmail.setText(sessionVariables.getStringData(SessionVariables.KEY_EMAIL));
            findViewById(R.id.drawerMyProduct).setVisibility(View.GONE);
            // A customer with no stored user id sees the logout entry relabelled as sign in.
            if (sessionVariables.getSesstionUserId() <= 0) {
                txtDrawerLogout = (TextView) findViewById(R.id.drawerOptionLogout);
                txtDrawerLogout.setText(getString(R.string.sign_in));
                txtDrawerLogout.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_drawer_login,
                        0, 0, 0);
            }
        }
    }

    private void showBadge(int count) {
        // The launcher icon count is set even when the drawer badges are hidden below, and 0
        // clears it.
        ShortcutBadger.applyCount(this, count);
        if (count == 0) {
            badgeMenu.setVisibility(View.GONE);
            badgeMyOrder.setVisibility(View.GONE);
            badgeMyChat.setVisibility(View.GONE);
        } else {
            badgeMenu.setText(String.valueOf(count));
            badgeMyOrder.setText(String.valueOf(count));
            badgeMyChat.setText(String.valueOf(count));
            badgeMyOrder.setVisibility(View.VISIBLE);
            badgeMyChat.setVisibility(View.VISIBLE);
            // The in-drawer badges stay visible only while orders or find is the selected entry.
            // On any other entry all three are hidden, even with a non-zero count.
            if (selectedMenuId == R.id.drawerMyOrder || selectedMenuId == R.id.drawerMyOrderData || selectedMenuId == R.id.drawerFind) {
                badgeMenu.setVisibility(View.VISIBLE);
            } else {
                badgeMenu.setVisibility(View.GONE);
                badgeMyOrder.setVisibility(View.GONE);
                badgeMyChat.setVisibility(View.GONE);
            }
        }
    }

    private BroadcastReceiver mGPSChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction() != null) {
                    if (intent.getAction().matches("android.net.conn.CONNECTIVITY_CHANGE")) {
                        if (!Utility.isConnected(context))
                            return;
                        Utility.startNormalLocationService(getActivityContext());
                    } else if (intent.hasExtra("gps_on") && intent.getBooleanExtra("gps_on", true)) {
                        Utility.startNormalLocationService(getActivityContext());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("push_message")) {
            //refresh content screen with new data
            refreshDataFromPush(intent, true);
        }
    }

    private void refreshDataFromPush(Intent intent, boolean refresh) {
        // refresh is true from onNewIntent, where a screen may be opened. From the in-app
        // broadcast it is false, and only the visible list is updated.
        if (intent.getStringExtra("push_message").equals("order")) {
            // A push without ordertype is handled as type 1.
            int orderType = intent.getIntExtra("ordertype", AppConstants.ORDER_STATUS_PENDING_CHEF_APPROVAL);
            //under my order screen
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frameView);
            if (fragment instanceof MyOrderFragment) {
                switch (orderType) {
                    case AppConstants.ORDER_STATUS_PENDING_CHEF_APPROVAL:
                        // Type 1 expects a serialized MyOrder under data. Without it nothing
                        // changes.
                        if (intent.hasExtra("data")) {
                            MyOrder myOrder = (MyOrder) intent.getSerializableExtra("data");
                            if (myOrder != null)
                                ((MyOrderFragment) fragment).refreshListFromNotification(myOrder);
                        }
                        break;
                    // Types 2, 5, 6 and 7 first refresh the unread count, then fall through to the
                    // same row update as types 3, 4, 8 and 9.
                    case AppConstants.ORDER_STATUS_CHEF_ACCEPTED:
                    case AppConstants.ORDER_STATUS_CANCELLED_CUSTOMER:
                    case AppConstants.ORDER_STATUS_REJECTED_BY_CHEF:
                    case AppConstants.ORDER_STATUS_DELIVERED:
                        callApiUnreadCount();
                    case AppConstants.ORDER_STATUS_PROCESSING:
                    case AppConstants.ORDER_STATUS_FINISHED_COOKING:
                    case AppConstants.ORDER_STATUS_ACCEPTED_DRIVER:
                    case AppConstants.ORDER_STATUS_PICKED_UP_DRIVER:
                        // A missing orderId is passed as 0, and a missing reason as an empty
                        // message.
                        int orderId = intent.getIntExtra("orderId", 0);
                        String cancelMsg = "";
                        if (intent.hasExtra("cancel_reason")) {
                            cancelMsg = intent.getStringExtra("cancel_reason");
                        }
                        ((MyOrderFragment) fragment).updateListFromNotification(orderId, orderType, cancelMsg);
                        break;

                }
            } else if (refresh) {
                // Outside the orders screen, only a tapped notification opens it.
                openMyOrder();
            }
        } else if (intent.getStringExtra("push_message").equals("Message")) {
            if (refresh)
                OneToOneChatActivity.openActivity(getActivityContext(), intent.getLongExtra("friend_id", 0), intent.getLongExtra("order_id", 0));// open chat
            callApiUnreadCount();
            // Shows the stored count at once. The refreshed count arrives later through
            // onResponse.
            showBadge(SessionVariables.getInstance(getActivityContext()).getIntegerData(SessionVariables.KEY_BADGE));
        }
    }

    private BroadcastReceiver bgDataRefresh = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Rating data takes precedence over push data when an intent carries both.
                if (intent.hasExtra("rating_data")) {
                    final ArrayList<ProductsPendingReview> ratingData = intent.getParcelableArrayListExtra("rating_data");
                    ProductRatingActivity.openActivity(getActivityContext(), ratingData);
                } else if (intent.hasExtra("push_message")) {
                    refreshDataFromPush(intent, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * set when a settings screen is opened; the location service is started again on resume
     */
    boolean gpsSettingPending = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked, so any permission result re-runs the location check.
        if (PermissionManager.checkLocationPermission(this)) {
            if (!Utility.isGPSEnabled(this)) {
                showAlertGPS(this);
            } else {
                // Location updates start only when the permission is granted and GPS is on.
                Utility.startNormalLocationService(getActivityContext());
                dismissAlertGPS();
            }
        } else {
            showAlertLocation(getActivityContext());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // isactive defaults to true, so a result without the extra keeps the session. An active
        // account only gets its drawer header refreshed.
        if (requestCode == AppConstants.REQUEST_EDIT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.getBooleanExtra("isactive", true)) {
                    setupUserProfile();
                } else {//inactive account is logged out
                    callApiLogout();
                }
            }
        } else if (requestCode == AppConstants.REQUEST_CHANGE_PASSWORD) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // As above, a missing isactive extra keeps the session.
                if (!data.getBooleanExtra("isactive", true)) {//inactive account is logged out
                    callApiLogout();
                }
            }
        } else if (requestCode == AppConstants.REQUEST_ADD_ADDRESS) {//from location selection screen
            // 444 must match the request code passed in onClick when the search icon opens
            // SelectLocationActivity.
            if (resultCode == Activity.RESULT_OK) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frameView);
                if (fragment instanceof AddressListFragment) {
                    ((AddressListFragment) fragment).callApiGetUserAddress();
                }
            }
        } else if (requestCode == AppConstants.INTENT_LANGUAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // Restarts the dashboard: finish first, then open a fresh instance.
                finish();
                DashboardActivity.openActivity(getActivityContext());
            }
        }
    }

    //=========================GPS ALERT SHOWING METHOD AND BROADCAST====================================
    public Dialog dialogGPS = null;

    public boolean showAlertGPS(final Context context) {
        try {
            // Returns true only when the dialog is already showing. Every other path returns
            // false, including after showing it.
            if (dialogGPS != null && dialogGPS.isShowing())
                return true;
            else if (dialogGPS == null) {
                // Built once and reused until dismissAlertGPS clears it.
                dialogGPS = new Dialog(context, R.style.CustomDialogTheme);
                dialogGPS.setContentView(R.layout.layout_alertview);
                // Not cancelable, so only its two buttons close it.
                dialogGPS.setCancelable(false);
                dialogGPS.findViewById(R.id.txtTitle).setVisibility(View.GONE);
                ((TextView) dialogGPS.findViewById(R.id.alert_txtMsg)).setText(R.string.alert_gps);
                ((Button) dialogGPS.findViewById(R.id.alert_btnYes)).setText(R.string.open_settings);
                ((Button) dialogGPS.findViewById(R.id.alert_btnNo)).setText(R.string.cancel);
                dialogGPS.findViewById(R.id.alert_btnYes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Marks that settings were opened, so onResume restarts the location
                        // service on return.
                        gpsSettingPending = true;
                        dialogGPS.dismiss();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);
                    }
                });
                dialogGPS.findViewById(R.id.alert_btnNo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogGPS.dismiss();
                    }
                });
            }
            dialogGPS.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void dismissAlertGPS() {
        try {
            if (dialogGPS != null && dialogGPS.isShowing()) {
                dialogGPS.dismiss();
                // Cleared so the next showAlertGPS rebuilds it with the context passed then.
                dialogGPS = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Dialog locationDialog;

    public boolean showAlertLocation(final Context context) {
        try {
            if (locationDialog != null && locationDialog.isShowing())
                return true;
            else if (locationDialog == null) {
                // Built once and reused. Unlike dialogGPS, it is never set back to null.
                locationDialog = new Dialog(context, R.style.CustomDialogTheme);
                locationDialog.setContentView(R.layout.layout_alertview);
                locationDialog.setCancelable(true);
                ((TextView) locationDialog.findViewById(R.id.alert_txtMsg)).setText(R.string.alert_location);
                ((Button) locationDialog.findViewById(R.id.alert_btnYes)).setText(R.string.open_settings);
                locationDialog.findViewById(R.id.alert_btnYes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gpsSettingPending = true;
                        locationDialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Opens this app's details page in system settings, where the location
                        // permission can be granted.
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        context.startActivity(intent);
                    }
                });
                locationDialog.findViewById(R.id.alert_btnNo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        locationDialog.dismiss();
                    }
                });
            }
            locationDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //replace fragments on dashboard activity
    public void replaceFragment(Fragment fragment) {
        // A null fragment leaves the current screen in place.
        if (fragment == null)
            return;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(R.id.frameView, fragment);
        // 0 requests no transition animation.
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        fragmentTransaction.commit();
    }
}
