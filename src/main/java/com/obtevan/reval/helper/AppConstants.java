/*
 * Holds the app's shared constants as static members: request codes for screen results, keys for
 * extras and parameters, drawer item ids, and numeric codes for order, seller, delivery, payment
 * and media states. Every member except LOAD_ORDER_FRAGMENT is static final. For the final
 * primitive and string constants, the Java compiler copies the value into each caller, so a
 * changed value only reaches callers that are recompiled. LOAD_ORDER_FRAGMENT is the one mutable
 * field. It is process-wide state that every reader shares and any code can flip.
 */
package com.obtevan.reval.helper;

import java.io.Serializable;

/**
 * All members are static, and static fields are not serialized, so a serialized instance carries
 * no state.
 */
public class AppConstants implements Serializable {

    /**
     * REQUEST_GIVE_RATING shares 333 with INTENT_VIEW_CART, and REQUEST_ADD_ADDRESS shares 444
     * with INTENT_PRODUCT_DETAIL. A result handler that can receive both codes of a pair cannot
     * tell them apart by the code alone.
     */
    public static final int REQUEST_GIVE_RATING = 333;
    public static final int REQUEST_ADD_ADDRESS = 444;

    public static final int MAX_DAYS = 30;
    public static final int MAX_HOURS = 23;


    public static final int REQUEST_CHANGE_PASSWORD = 666;
    public static final int REQUEST_EDIT = 777;

    /**
     * These request codes are plain ints, matched by equality against the code a result comes back
     * with. Any new code should differ from every other code that the same screen handles.
     */
    public static final int INTENT_VIEW_CART = 333;
    public static final int INTENT_PRODUCT_DETAIL = 444;
    public static final int INTENT_PAYMENT_METHOD = 555;
    public static final int INTENT_LANGUAGE = 222;

    public static final int MAX_LENGTH_REASON = 30;
    //Log in/sign up

    public static final String PARAM_FRIEND_ID = "friend_id";

    public static final String PARAM_PUSH_NOTIFICATION = "push_message";

    public static final String PARAM_LATITUDE = "latitude";
    public static final String PARAM_LONGITUDE = "longitude";

    public static final String PARAM_PHONE_NUMBER = "phone_number";
    public static final String PARAM_FIRST_NAME = "firstname";
    public static final String PARAM_LAST_NAME = "lastname";
    public static final String PARAM_EMAIL_ID = "email";
    public static final String PARAM_PROFILE_PIC = "profile_pic";

    public static final String PARAM_FACEBOOK_ID = "facebook_id";
    /**
     * Keys are matched as exact, case-sensitive strings. This key is camel case while most others
     * are snake case, so it must be copied exactly as written.
     */
    public static final String PARAM_IS_FROM_FB = "isFromFB";

    public static final String PARAM_USER_TYPE = "user_type";
    public static final String PARAM_IS_ACTIVE = "isactive";

    public static final String PARAM_BROADCAST_LATITUDE = "location_latitude";
    public static final String PARAM_BROADCAST_LONGITUDE = "location_longitude";
    public static final String PARAM_BROADCAST_STATUS = "location_status";
    public static final String PARAM_AVG_DELIVERY_TIME = "delivery_time";

    /**
     * Drawer ids are strings, not ints, so compare them with equals. They are declared out of
     * numeric order. As strings "10" sorts before "2", so sorting or range checks on them do not
     * follow the numbers.
     */
    public static final String DRAWER_FIND = "0";
    public static final String DRAWER_MY_ORDER = "1";
    public static final String DRAWER_CHAT = "4";


    public static final String DRAWER_PROFILE = "5";
    public static final String DRAWER_PAYMENT = "3";
    public static final String DRAWER_SELLER_STATUS = "6";
    public static final String DRAWER_SAVED_ADDRESS = "8";
    public static final String DRAWER_CART = "9";
    public static final String DRAWER_CANTACTUS = "10";
    public static final String DRAWER_SETTING = "7";



    public static final String DRAWER_MY_PRODUCT = "2";

    //MY Order Data
    public static final String DRAWER_CHAT_DATA = "20";
    /**
     * Uses the same "1" as DRAWER_MY_ORDER, so an equals check against one also matches the other.
     */
    public static final String DRAWER_MY_ORDER_DATA = "1";

    public static final String PARAM_DATA_RATING = "rating_data";
    public static final String PARAM_DATA_OBJECT = "data";

    public static final String PARAM_ADDRESS = "address";
    public static final String PARAM_PAYMENT_MODE = "payment_mode";
    public static final String PARAM_IS_GPS_ON = "gps_on";
    public static final String PARAM_ORDER_ID = "order_id";
    public static final String PARAM_SELLER_ID = "seller_id";
    public static final String PARAM_IS_PENDING = "is_pending";
    public static final String PARAM_SELECTED_SCREEN = "selected_screen";
    public static final String PARAM_BACKGROUND_TASK = "bg_task";

    public static final String PARAM_EMIRATE_NAME = "emirate_name";
    public static final String PARAM_EMIRATE_ID = "emirate_id";
    public static final String PARAM_EMIRATE_COUNT = "emirate_count";
    public static final String PARAM_MIN_ORDER_AMT = "min_order";
    public static final String PARAM_DELIVERY_FEE = "delivery_fee";
    public static final String PARAM_DELIVERY_MODE = "delivery_mode";


    public static final String PARAM_CATEGORY_ID = "category_id";
    public static final String PARAM_IS_EDIT = "edit";
    public static final String PARAM_DISH_ID = "dish_id";
    public static final String PARAM_QTY = "order_qty";
    public static final String PARAM_IS_FROM_SETTING = "from_setting";
    public static final String PARAM_LANGUAGE_CHANGE = "language_change";
    public static final String PARAM_LOCATION_REQUIRED = "location_required";

    public static final String PARAM_RECEIVER = "receive_gps";
    public static final String PARAM_RECEIVER_BROADCAST = "unique_name";
    public static final String PARAM_CANCEL_REASON = "cancel_reason";
    public static final String EMIRATE_ARRAYLIST = "emirate_array_list";
    public static final String PARAM_EMIRATE_ARRAY = "emirate_array";
    public static final String PARAM_ADDRESS_ID = "address_id";
    public static final String EMIRATE_DELIVERY_METHOD = "emirate_delivary_method";
    /**
     * Screen numbers for a multi-step flow: 1 is category, 2 is delivery method, 3 is trade
     * license. These are ints, unlike the string drawer ids.
     */
    public static final int SCREEN_DELIVERY_METHOD = 2;
    public static final int SCREEN_CATEGORY = 1;
    public static final int SCREEN_TRADE_LICENSE = 3;

    public static final String SELECT_EMIRATE_POSITION = "select_emirate_position";


    /**
     * Notification payload keys and type values are compared as exact strings.
     * NOTIFICATION_TYPE_MESSAGE is capitalised and NOTIFICATION_TYPE_ORDER is not, so "message"
     * would not match.
     */
    public static final String NOTIFICATION_ORDER_TYPE = "ordertype";
    public static final String NOTIFICATION_ORDER_ID = "orderId";
    public static final String NOTIFICATION_TYPE_ORDER = "order";
    public static final String NOTIFICATION_TYPE_MESSAGE = "Message";
    /**
     * Action names for local broadcasts. Sender and receiver must use the same constant for the
     * broadcast to be delivered.
     */
    public static final String BROADCAST_LOCATION = "location_received";
    public static final String BROADCAST_NOTIFICATION = "notification_received";
    //SELLER STATUS
    public static final int SELLER_STATUS_OPEN = 1;
    public static final int SELLER_STATUS_BUSY = 2;
    public static final int SELLER_STATUS_CLOSED = 3;
    //QB STATUS
    public static final int QB_EDIT = 0;
    public static final int QB_DELETE = 1;
    public static final int QB_STATUS = 2;
    //properties
    public static final int PROFILE_PIC_SIZE = 200;
    public static final int PROFILE_COVER_WIDTH = 600;
    public static final int PROFILE_COVER_HEIGHT = 400;
    public static final int MAX_PRODUCT_IMAGES = 5;
    public static final int MAX_PRODUCT_VIDEO = 1;
    /**
     * Written as the literal 5 + 1 rather than as MAX_PRODUCT_IMAGES + MAX_PRODUCT_VIDEO. Changing
     * either limit therefore leaves this total at 6 until it is edited by hand.
     */
    public static final int MAX_PRODUCT_MEDIA = 5 + 1;
    public static final int MAX_VIDEO_DURATION_IN_MINUTES = 5;
    public static final int MAX_VIDEO_DURATION_IN_MILISECOND = 18000;
    public static final String FILE_AUTHORITIES = "com.obtevan.reval.fileprovider";
    public static final int REQUEST_TAKE_PHOTO = 11111;
    public static final int REQUEST_PICK_IMAGE = 999;
    public static final int DEFAULT_CAMERA_ZOOM = 12;
    public static final int INTERVAL_LIST_REFRESH_MILISECOND = 60000;//1 minutes in ms
    /**
     * Two-state switch values for list auto-refresh, 0 for off and 1 for on.
     */
    public static final int LIST_REFRESH_OFF = 0;
    public static final int LIST_REFRESH_ON = 1;

    public static final int PLACE_PICKER_REQUEST = 1020;
    public static final int REQUEST_CODE_PLAY_SERVICES = 1235;

    //Order Status
    public static final int ORDER_STATUS_PENDING_CHEF_APPROVAL = 1;
    public static final int ORDER_STATUS_CHEF_ACCEPTED = 2;
    public static final int ORDER_STATUS_PROCESSING = 3;
    public static final int ORDER_STATUS_FINISHED_COOKING = 4;
    public static final int ORDER_STATUS_CANCELLED_CUSTOMER = 5;
    public static final int ORDER_STATUS_REJECTED_BY_CHEF = 6;

    /**
     * DELIVERED is 7 while the driver codes are 8 and 9, so status numbers do not rise in step
     * with progress. Test for specific codes with equality rather than with a range such as status
     * < ORDER_STATUS_DELIVERED.
     */
    public static final int ORDER_STATUS_DELIVERED = 7;
    public static final int ORDER_STATUS_ACCEPTED_DRIVER = 8;
    public static final int ORDER_STATUS_PICKED_UP_DRIVER = 9;

    //USER ROle
    public static final int USER_ROLE_CUSTOMER = 2;
    public static final int USER_ROLE_SELLER = 3;

    /**
     * BOTH is 3, which equals 1 | 2, but nothing here treats these codes as bit flags. Compare
     * them by equality.
     */
    public static final int DELIVERY_METHOD_PICKUP = 1;
    public static final int DELIVERY_METHOD_HOME_DELIVERY = 2;
    public static final int DELIVERY_METHOD_BOTH = 3;

    public static final int PAYMENT_METHOD_COD = 1;
    public static final int PAYMENT_METHOD_PAY_NOW = 2;

    //Media
    public static final int MEDIA_TYPE_IMAGE = 0;
    public static final int MEDIA_TYPE_VIDEO = 1;

    public static final int FILTER_BY = 4;

    //Track status
    public static boolean LOAD_ORDER_FRAGMENT = false;

    /**
     * Unlike the other PARAM_ constants, these are the int values 0 and 1 rather than string keys.
     */
    public static final int PARAM_LOCATION_ADDRESS = 0;
    public static final int PARAM_LOCATION_ADDRESS_INFO = 1;

}
