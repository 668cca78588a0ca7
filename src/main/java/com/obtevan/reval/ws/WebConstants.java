/*
 * Holds the network layer's fixed values: endpoint URLs, media base URLs, font asset paths,
 * response status strings, HTTP method codes and numbered request identifiers. Each endpoint URL
 * is built once, when the class is initialised, by joining the build-time host, the main host file
 * and a service name. The request identifiers count from 1 to 54 in the same order as the endpoint
 * URLs are declared. The only shared state is the two private prefixes, and every derived value
 * depends on them being initialised first.
 */
package com.obtevan.reval.ws;

import com.obtevan.reval.BuildConfig;

public class WebConstants {

    /**
     * Not final, so no URL built from it is a compile-time constant. Each URL is computed once
     * during class initialisation. Nothing here reassigns it, and a later change would not reach
     * URLs that were already built.
     */
    private static String HOST_URL = BuildConfig.HOST_URL;
    public static final String SOCKET_URL = BuildConfig.SOCKET_URL;

    /**
     * Must stay below HOST_URL, because Java rejects an initialiser that reads a static field
     * declared later. Service names are appended with no separator, so URL_LOGIN is HOST_URL, then
     * MAIN_HOST_FILE, then "Login", joined end to end.
     */
    private static String SERVER_MAIN_URL = HOST_URL + BuildConfig.MAIN_HOST_FILE;
    /**
     * Unlike its neighbours, this path is not prefixed with HOST_URL or SERVER_MAIN_URL. Whoever
     * uses it must supply the host part.
     */
    public static final String URL_MULTIPLE_IMAGE_UPLOAD = "/api_demo/WebServiceDemo.php?Service=UploadMultipleImage";

    /**
     * These are evaluated at runtime from SERVER_MAIN_URL. Callers therefore read the field rather
     * than getting an inlined copy, so a change to the string takes effect without recompiling
     * callers.
     */
    public static final String URL_GET_REFRESH_TOKEN = SERVER_MAIN_URL + "refreshToken";
    public static final String URL_LOGIN = SERVER_MAIN_URL + "Login";
    public static final String URL_SIGN_UP = SERVER_MAIN_URL + "Register";
    public static final String URL_LOGIN_FB_CHECK = SERVER_MAIN_URL + "UserExistWithFacebookID";
    public static final String URL_LOGIN_FB = SERVER_MAIN_URL + "LoginWithFB";
    public static final String URL_LOGOUT = SERVER_MAIN_URL + "LogoutUser";
    public static final String URL_FORGOT_PASSWORD = SERVER_MAIN_URL + "ForgotPassword";

    /**
     * Seller and customer order lists each come in a pending and a past form. These are four
     * separate service names, not one service with a flag.
     */
    public static final String URL_SELLER_ORDER_PENDING = SERVER_MAIN_URL + "getPendingSellerCartOrders";
    public static final String URL_SELLER_ORDER_PAST = SERVER_MAIN_URL + "getPastSellerCartOrders";
    public static final String URL_CUSTOMER_ORDER_PENDING = SERVER_MAIN_URL + "getPendingUserCartOrders";
    public static final String URL_CUSTOMER_ORDER_PAST = SERVER_MAIN_URL + "getPastUserCartOrders";

    /**
     * Several service names carry a version suffix such as V2 or V4 that the constant's name does
     * not. Moving to another version means editing only the string literal.
     */
    public static final String URL_GET_PRODUCT_LIST = SERVER_MAIN_URL + "getChefDishListV2";
    public static final String URL_FIND_PRODUCT = SERVER_MAIN_URL + "getAllDishListV4";
    public static final String URL_FIND_PRODUCT_SEARCH= SERVER_MAIN_URL + "SearchDish";
    public static final String URL_GET_PRODUCT_DETAIL = SERVER_MAIN_URL + "getDishDetail";
    public static final String URL_ADD_PRODUCT = SERVER_MAIN_URL + "addDishV2";
    public static final String URL_EDIT_PRODUCT = SERVER_MAIN_URL + "EditDishDetailV2";
    public static final String URL_GET_PRODUCT_STATUS = SERVER_MAIN_URL + "getCartDishStatus";
    public static final String URL_UPDATE_ORDER_STATUS = SERVER_MAIN_URL + "updateCartOrderStatus";
    public static final String URL_UPDATE_UNREAD_COUNT = SERVER_MAIN_URL + "GetUnreadMessageCount";

    public static final String URL_DELETE_PRODUCT = SERVER_MAIN_URL + "deleteDish";
    public static final String URL_ADD_PRODUCT_REVIEW = SERVER_MAIN_URL + "addDishReview";
    public static final String URL_GET_REMAINING_REVIEW_LIST = SERVER_MAIN_URL + "getPendingCartDishReview";
    public static final String URL_UPDATE_PRODUCT_QUANTITY = SERVER_MAIN_URL + "updateDishQuantity";
    public static final String URL_EDIT_PROFILE = SERVER_MAIN_URL + "EditProfile";
    public static final String URL_CHANGE_PASSWORD = SERVER_MAIN_URL + "ChangePassword";
    public static final String URL_CHANGE_SELLER_STATUS = SERVER_MAIN_URL + "UpdateSellerStatus";
    /**
     * A separate service from URL_FIND_PRODUCT ("getAllDishListV4"), although both are listed
     * under the product-finding names.
     */
    public static final String URL_REFRESH_FIND_PRODUCT = SERVER_MAIN_URL + "getRefreshDishListV4";
    public static final String URL_PLACE_ORDER = SERVER_MAIN_URL + "placeOrder";
    public static final String URL_GET_ALL_CHAT_MESSAGE = SERVER_MAIN_URL + "GetAllMessageV3";
    public static final String URL_GET_ADDRESS_LIST = SERVER_MAIN_URL + "getDeliveryAddressList";
    public static final String URL_ADD_NEW_ADDRESS = SERVER_MAIN_URL + "addDeliveryAddress";
    public static final String URL_DELETE_NEW_ADDRESS = SERVER_MAIN_URL + "deleteDeliveryAddress";
    public static final String URL_GET_CATEGORIES = SERVER_MAIN_URL + "GetCategories";
    public static final String URL_UPDATE_SELLER_CATEGORY = SERVER_MAIN_URL + "UpdateSellerCategory";
    public static final String URL_GET_EMIRATES = SERVER_MAIN_URL + "GetEmirates";
    public static final String URL_UPDATE_SELLER_ORDER_METHOD = SERVER_MAIN_URL + "UpdateSellerOrderMethod";
    public static final String URL_UPDATE_SELLER_TRADE_LICENSE = SERVER_MAIN_URL + "UpdateSellerProofMethod";
    public static final String URL_GET_USER_PROFILE = SERVER_MAIN_URL + "GetUserProfile";
    public static final String URL_GET_EMIRATE_WISE_CATEGORY = SERVER_MAIN_URL + "getEmirateWiseCategoryList";
    /**
     * The category store listing has three services: plain, refresh and search. These match
     * request identifiers 41 to 43.
     */
    public static final String URL_GET_CATEGORY_WISE_STORE = SERVER_MAIN_URL + "getSellerListFromCategory";
    public static final String URL_GET_CATEGORY_WISE_STORE_REFRESH = SERVER_MAIN_URL + "getSellerListFromCategoryRefresh";
    public static final String URL_GET_CATEGORY_WISE_STORE_SEARCH = SERVER_MAIN_URL + "getSellerListFromCategorySearch";
    public static final String URL_GET_PRODUCT_LIST_FROM_STORE = SERVER_MAIN_URL + "getProductListFromStore";
    public static final String URL_PLACE_CART_ORDER = SERVER_MAIN_URL + "placeCartOrder";
    public static final String URL_EDIT_COVER_IMAGE = SERVER_MAIN_URL + "EditSellerCoverPic";

    public static final String URL_GET_ORDER_DETAIL_BY_ID = SERVER_MAIN_URL + "getOrderDetailById";
    public static final String URL_SEND_VERIFICATION_EMAIL = SERVER_MAIN_URL + "sendEmailVerificationMail";
    public static final String URL_GET_ORDER_DETAIL_BY_ID_NEW_PRICE = SERVER_MAIN_URL + "getOrderDetailByIdWithNewPrice";
    public static final String URL_UPDATE_USER_LANGUAGE = SERVER_MAIN_URL + "UpdateUserLanguage";
    public static final String URL_GET_ALL_CHAT = SERVER_MAIN_URL + "GetAllChatList";
    public static final String URL_SEND_SMS_CODE = SERVER_MAIN_URL + "ResendSmsCode";
    public static final String URL_VERIFY_SMS_CODE = SERVER_MAIN_URL + "VerifySmsCode";
    public static final String URL_EDIT_PHONE = SERVER_MAIN_URL + "EditPhoneNumber";

    /**
     * These base URLs are public and not final, so any code can reassign them. Each is built from
     * HOST_URL only, without MAIN_HOST_FILE, and ends in "/". A file name is therefore appended
     * directly, for example URL_IMAGE_PRODUCT + "a.jpg".
     */
    public static String URL_IMAGE_PROFLE = HOST_URL + "uploads/user_profile_images/";
    public static String URL_IMAGE_PRODUCT = HOST_URL + "Images/Dish_Images/";
    public static String URL_IMAGE_PRODUCT_THUMB = HOST_URL + "Images/Dish_Thumbnail/";
    public static String URL_VIDEO_PRODUCT = HOST_URL + "videos/Dish_Videos/";
    public static String URL_IMAGE_CATEGORY = HOST_URL + "Images/category_images/";
    public static String URL_IMAGE_STORE = HOST_URL + "Images/store_images/";

    /**
     * Relative paths under a "fonts/" folder. They are not URLs and are not joined to HOST_URL.
     */
    public static final String SWISSRA_BOLD = "fonts/arbfonts_swissra_condensed_bold.ttf";
    public static final String SWISSRA_MEDIUM = "fonts/arbfonts_swissra_medium.ttf";
    public static final String ABDO_MASTER_BOOK = "fonts/arbfonts_abdo_master_book.ttf";

    /**
     * Same strings as ResponseStatus.FAILED and ResponseStatus.SUCCESS. Comparing a response value
     * against either gives the same result.
     */
    public static final String FAILURE = "failed";
    public static final String SUCCESS = "success";

    /**
     * Method codes run from 1 to 5 and overlap numerically with the request identifiers below. A
     * bare int alone cannot say which group it came from.
     */
    public static final int METHOD_GET = 1;
    public static final int METHOD_POST = 2;
    public static final int METHOD_PUT = 3;
    public static final int METHOD_DELETE = 4;
    public static final int METHOD_GET_IP = 5;

    /**
     * Each identifier is unique within this group, numbered 1 to 54 in declaration order. A new
     * request should take the next unused value (55) so that no two requests share a number.
     */
    public static final int REFRESH_TOKEN = 1;
    public static final int LOGIN = 2;
    public static final int SIGN_UP = 3;
    public static final int LOGIN_FB_CHECK = 4;
    public static final int LOGIN_FB = 5;
    public static final int LOGOUT = 6;
    public static final int FORGOT_PASSWORD = 7;
    public static final int SELLER_ORDER_PENDING = 8;
    public static final int SELLER_ORDER_PAST = 9;
    public static final int CUSTOMER_ORDER_PENDING = 10;
    public static final int CUSTOMER_ORDER_PAST = 11;
    public static final int GET_PRODUCT_LIST = 12;
    public static final int FIND_PRODUCT = 13;
    public static final int FIND_PRODUCT_SEARCH = 14;
    public static final int GET_PRODUCT_DETAIL = 15;
    public static final int ADD_PRODUCT = 16;
    public static final int EDIT_PRODUCT = 17;
    public static final int GET_PRODUCT_STATUS = 18;
    public static final int UPDATE_ORDER_STATUS = 19;
    public static final int UPDATE_UNREAD_COUNT = 20;
    public static final int DELETE_PRODUCT = 21;
    public static final int ADD_PRODUCT_REVIEW = 22;
    public static final int GET_REMAINING_REVIEW_LIST = 23;
    public static final int UPDATE_PRODUCT_QUANTITY = 24;
    public static final int EDIT_PROFILE = 25;
    public static final int CHANGE_PASSWORD = 26;
    public static final int CHANGE_SELLER_STATUS = 27;
    public static final int REFRESH_FIND_PRODUCT = 28;
    public static final int PLACE_ORDER = 29;
    public static final int GET_ALL_CHAT_MESSAGE = 30;
    public static final int GET_ADDRESS_LIST = 31;
    public static final int ADD_NEW_ADDRESS = 32;
    public static final int DELETE_NEW_ADDRESS = 33;
    public static final int GET_CATEGORIES = 34;
    public static final int UPDATE_SELLER_CATEGORY = 35;
    public static final int GET_EMIRATES = 36;
    public static final int UPDATE_SELLER_ORDER_METHOD = 37;
    public static final int UPDATE_SELLER_TRADE_LICENSE = 38;
    public static final int GET_USER_PROFILE = 39;
    public static final int GET_EMIRATE_WISE_CATEGORY = 40;
    public static final int GET_CATEGORY_WISE_STORE = 41;
    public static final int GET_CATEGORY_WISE_STORE_REFRESH = 42;
    public static final int GET_CATEGORY_WISE_STORE_SEARCH = 43;
    public static final int GET_PRODUCT_LIST_FROM_STORE = 44;
    public static final int PLACE_CART_ORDER = 45;
    public static final int EDIT_COVER_IMAGE = 46;
    public static final int GET_ORDER_DETAIL_BY_ID = 47;
    public static final int SEND_VERIFICATION_EMAIL = 48;
    public static final int GET_ORDER_DETAIL_BY_ID_NEW_PRICE = 49;
    public static final int UPDATE_USER_LANGUAGE = 50;
    public static final int GET_ALL_CHAT = 51;
    public static final int SEND_SMS_CODE = 52;
    /**
     * These two break the naming pattern. Their endpoint constants are URL_VERIFY_SMS_CODE and
     * URL_EDIT_PHONE, so matching by name alone fails for them.
     */
    public static final int GET_VERIFY_CODE = 53;
    public static final int GET_EDIT_PHONE = 54;

    /**
     * Typed form of the two status strings. Each constant carries the exact text held in SUCCESS
     * or FAILURE.
     */
    public enum ResponseStatus {
        SUCCESS("success"),
        FAILED("failed");

        /**
         * Set once by the constructor. Being final, it cannot change after the enum constant is
         * created.
         */
        private final String status;

        ResponseStatus(String status) {
            this.status = status;
        }

        /**
         * Returns the text as given in the constant's declaration, for example "success" for
         * SUCCESS. It is not derived from name(), which would give "SUCCESS".
         */
        public String getStatus() {
            return status;
        }
    }
}
