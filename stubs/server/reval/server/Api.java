/*
 * Dispatches named service calls to handler methods through the services map. call() is the single
 * entry: it picks the handler, exposes the request's file parts through the uploads field for that
 * call only, and turns any Fail thrown by require into a failed reply. Handlers read request
 * fields as text through s, l and num, check them with require, change the in-memory maps and
 * reply with ok() plus pub() copies of stored nodes. Ids come from per-kind counters in seq, and
 * links between entities (chef_id, dish_id, order_id) are plain ids looked up again in the maps.
 * call, reset, verifyEmail and sendMessage lock the instance, so no two of them run at once.
 */
package reval.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stands in for the Reval backend web service (TyfnBoxService.php?Service=Name): every service the
 * app's WebConstants names, over users, stores, products, media, orders, reviews, addresses and
 * chat messages kept in memory. Entities are Jackson ObjectNodes holding the JSON keys the app
 * reads; keys starting with "_" are server-only and never sent.
 */
final class Api {

    /**
     * One shared mapper creates every stored and reply node; text is parsed only for the JSON
     * arrays that some services receive inside a field (emirate_array, dish_array).
     */
    static final ObjectMapper M = new ObjectMapper();
    /**
     * Timestamps are UTC text with zero-padded fields, largest unit first, so the first 10
     * characters are the date that stockRow and updateOrderStatus cut out, and sorting the text
     * sorts by time as dishStatus does.
     */
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    /**
     * Offset-paged and keyset-paged lists return 10 rows per call, chat history 20.
     */
    static final int PAGE = 10, CHAT_PAGE = 20;
    /**
     * Sent as the failure text by loginWithFacebook when a seller has all set-up steps stored but
     * is not yet approved.
     */
    static final String WAITING = "Your account is waiting for approval.";
    /**
     * Key prefixes in files; entities store only the bare file name, so removing a file needs the
     * right prefix, which editDish picks from media_type.
     */
    static final String PROFILE_DIR = "uploads/user_profile_images/", DISH_DIR = "Images/Dish_Images/",
            VIDEO_DIR = "videos/Dish_Videos/", THUMB_DIR = "Images/Dish_Thumbnail/", CATEGORY_DIR = "Images/category_images/", STORE_DIR = "Images/store_images/";

    /** A failed reply: its text goes out as "message" with status "failed". */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        /**
         * Suppression and stack trace are disabled, so throwing one from require as routine
         * control flow captures no stack; call() catches it, while sendMessage, called directly,
         * lets it reach its own caller.
         */
        Fail(String message) { super(message, null, false, false); }
    }

    /** One file part of a multipart request. */
    record Upload(String filename, String contentType, byte[] data) { }

    /**
     * Several service names share one handler, e.g. the list and search names of findDishes and of
     * stores, which differ only in the fields the request carries.
     */
    final Map<String, Function<JsonNode, ObjectNode>> services = new HashMap<>();
    /** Served files by path under RevalApi/. */
    final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<>());
    /**
     * Entities are keyed by their id; LinkedHashMap keeps insertion order, which is id order, so
     * first() and unsorted streams meet the oldest entry first.
     */
    final Map<Long, ObjectNode> users = new LinkedHashMap<>(), dishes = new LinkedHashMap<>(), media = new LinkedHashMap<>(),
            stock = new LinkedHashMap<>(), orders = new LinkedHashMap<>(), reviews = new LinkedHashMap<>(),
            addresses = new LinkedHashMap<>(), messages = new LinkedHashMap<>();
    /**
     * Filled by reset(); an entry's id is its position plus one, and emirate() finds entries by
     * searching for that id.
     */
    final List<ObjectNode> emirates = new ArrayList<>(), categories = new ArrayList<>();
    /**
     * Temporary tokens from refreshToken; nothing but reset removes one, so a token can serve any
     * number of logins and registrations.
     */
    final Set<String> tokens = new HashSet<>();
    /**
     * The pending phone code per user id; a new send replaces the old code and a successful verify
     * removes it, so each code works only once.
     */
    final Map<Long, String> smsCodes = new HashMap<>();
    /**
     * The last mail text per lower-cased address; a later mail to the same address replaces the
     * earlier one.
     */
    final Map<String, String> mails = new HashMap<>();
    /**
     * Per-kind counters behind next(); cleared by reset, so ids start again from 1.
     */
    final Map<String, Long> seq = new HashMap<>();
    /**
     * Draws the new passwords of forgotPassword and the codes of sendSmsCode.
     */
    final SecureRandom random = new SecureRandom();
    /** Base address (HOST_URL) used in the links of the mails it "sends". */
    String hostUrl = "";
    /** File parts of the multipart call being handled (calls run one at a time). */
    private List<Upload> uploads = List.of();

    /**
     * Every handler is registered first, then reset() runs so that a new instance already holds
     * the emirates and categories.
     */
    Api() {
        services.put("refreshToken", this::refreshToken);
        services.put("Login", this::login);
        services.put("Register", this::register);
        services.put("UserExistWithFacebookID", this::facebookExists);
        services.put("LoginWithFB", this::loginWithFacebook);
        services.put("LogoutUser", this::logout);
        services.put("ForgotPassword", this::forgotPassword);
        // The two flags choose whose orders are listed (the seller's by chef_id, else the
        // customer's by user_id) and whether open or delivered ones; see orderList.
        services.put("getPendingSellerCartOrders", r -> orderList(r, true, true));
        services.put("getPastSellerCartOrders", r -> orderList(r, true, false));
        services.put("getPendingUserCartOrders", r -> orderList(r, false, true));
        services.put("getPastUserCartOrders", r -> orderList(r, false, false));
        services.put("getChefDishListV2", this::chefDishes);
        services.put("getAllDishListV4", r -> findDishes(r, false));
        services.put("getRefreshDishListV4", r -> findDishes(r, true));
        services.put("SearchDish", r -> findDishes(r, false));
        services.put("getDishDetail", this::dishDetail);
        services.put("addDishV2", this::addDish);
        services.put("EditDishDetailV2", this::editDish);
        services.put("getCartDishStatus", this::dishStatus);
        services.put("updateCartOrderStatus", this::updateOrderStatus);
        // With both filters null, unread() counts every unread message to the user across all
        // conversations and orders.
        services.put("GetUnreadMessageCount", r -> ok().put("total_unread_msg_count", unread(l(r, "userId"), null, null)));
        services.put("deleteDish", this::deleteDish);
        services.put("addDishReview", this::addReview);
        services.put("getPendingCartDishReview", this::pendingReviews);
        services.put("updateDishQuantity", this::updateQuantity);
        services.put("EditProfile", this::editProfile);
        services.put("ChangePassword", this::changePassword);
        services.put("UpdateSellerStatus", this::sellerStatus);
        services.put("placeOrder", this::placeOrder);
        services.put("GetAllMessageV3", this::chatMessages);
        services.put("getDeliveryAddressList", this::addressList);
        services.put("addDeliveryAddress", this::addAddress);
        services.put("deleteDeliveryAddress", this::deleteAddress);
        services.put("GetCategories", r -> ok().set("category", copies(categories.stream())));
        services.put("UpdateSellerCategory", this::sellerCategory);
        services.put("GetEmirates", r -> ok().set("emirates", copies(emirates.stream())));
        services.put("UpdateSellerOrderMethod", this::sellerOrderMethod);
        services.put("UpdateSellerProofMethod", this::sellerTradeLicence);
        services.put("GetUserProfile", this::userProfile);
        services.put("getEmirateWiseCategoryList", this::emirateCategories);
        services.put("getSellerListFromCategory", r -> stores(r, false));
        services.put("getSellerListFromCategoryRefresh", r -> stores(r, true));
        services.put("getSellerListFromCategorySearch", r -> stores(r, false));
        services.put("getProductListFromStore", this::storeProducts);
        services.put("placeCartOrder", this::placeCartOrder);
        services.put("EditSellerCoverPic", this::editCover);
        services.put("getOrderDetailById", r -> orderDetail(r, false));
        services.put("sendEmailVerificationMail", this::verificationMail);
        services.put("getOrderDetailByIdWithNewPrice", r -> orderDetail(r, true));
        services.put("UpdateUserLanguage", this::userLanguage);
        services.put("GetAllChatList", this::chatList);
        services.put("ResendSmsCode", this::sendSmsCode);
        services.put("VerifySmsCode", this::verifySmsCode);
        services.put("EditPhoneNumber", this::editPhone);
        reset();
    }

    /** Runs one service; every reply carries status, failures a message. */
    synchronized ObjectNode call(String service, JsonNode request, List<Upload> parts) {
        // A missing or non-object request is replaced by an empty object, so every s() lookup
        // gives null and every l() gives 0, and the handler fails on its own checks. Only Fail
        // becomes a failed reply; any other exception from a handler reaches the caller. The
        // finally block clears uploads in every case, so the next call never sees this call's
        // files.
        Function<JsonNode, ObjectNode> handler = services.get(service);
        if (handler == null)
            return fail("Unknown service: " + service);
        uploads = parts == null ? List.of() : parts;
        try {
            return handler.apply(request == null || !request.isObject() ? M.createObjectNode() : request);
        } catch (Fail f) {
            return fail(f.getMessage());
        } finally {
            uploads = List.of();
        }
    }

    /** Empties every store and seeds the seven emirates and the categories (with images). */
    synchronized void reset() {
        // Clearing files also drops every uploaded image and video, and clearing seq restarts ids
        // at 1, so nodes or ids kept from before a reset no longer match anything.
        for (Map<Long, ObjectNode> m : List.of(users, dishes, media, stock, orders, reviews, addresses, messages))
            m.clear();
        emirates.clear(); categories.clear(); tokens.clear(); smsCodes.clear(); mails.clear(); seq.clear(); files.clear();
        String[][] em = {{"Abu Dhabi", "أبوظبي", "24.4539", "54.3773"}, {"Dubai", "دبي", "25.2048", "55.2708"},
                {"Sharjah", "الشارقة", "25.3463", "55.4209"}, {"Ajman", "عجمان", "25.4052", "55.5136"},
                {"Umm Al Quwain", "أم القيوين", "25.5647", "55.5552"}, {"Ras Al Khaimah", "رأس الخيمة", "25.8007", "55.9762"},
                {"Fujairah", "الفجيرة", "25.1288", "56.3265"}};
        // Each row holds English name, Arabic name, latitude and longitude; the coordinates stay
        // text in the node, and the first row gets id 1 and the last id 7. The Arabic key is
        // emirate_nam_ar as written.
        for (String[] e : em)
            emirates.add(M.createObjectNode().put("id", emirates.size() + 1).put("emirate_name_en", e[0]).put("emirate_nam_ar", e[1])
                    .put("emirate_latitude", e[2]).put("emirate_longitude", e[3]).put("is_delete", 0)
                    .put("created_at", now()).put("modified_date", now()));
        // Each row holds English name, Arabic name and a six-digit hex number, which is parsed
        // with radix 16 and handed to Server.png to make the category's image file.
        String[][] cat = {{"Food", "طعام", "E8743B"}, {"Sweets", "حلويات", "D94F8C"}, {"Flowers", "زهور", "9B59B6"},
                {"Handmade", "أعمال يدوية", "2E86C1"}, {"Perfumes", "عطور", "17A589"}};
        for (String[] c : cat) {
            // Ids 1 to 5 follow the row order, and the image is stored as category_<id>.png under
            // CATEGORY_DIR, e.g. category_3.png for the third row.
            int id = categories.size() + 1;
            String image = "category_" + id + ".png";
            files.put(CATEGORY_DIR + image, Server.png(Integer.parseInt(c[2], 16)));
            categories.add(M.createObjectNode().put("id", id).put("category_name", c[0]).put("category_name_ar", c[1])
                    .put("category_image", image).put("is_delete", 0).put("created_date", now()).put("modified_date", now()));
        }
    }

    // ---------------------------------------------------------------- account

    ObjectNode refreshToken(JsonNode r) {
        // A 32-character hex text (a random UUID without its hyphens) that login, register and
        // loginWithFacebook accept as secret_key.
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        return ok().put("TempToken", token);
    }

    ObjectNode login(JsonNode r) {
        // Needs a token from refreshToken first. The email is matched case-insensitively by
        // byEmail, while the password must match exactly; an unknown email and a wrong password
        // give the same message.
        checkToken(r);
        String email = trim(s(r, "email")), password = s(r, "password");
        require(!blank(email) && !blank(password), "Please enter your email and password.");
        ObjectNode u = byEmail(email);
        require(u != null && password.equals(u.path("_password").asText(null)), "Invalid email or password.");
        // The device id is kept under a "_" key, so pub() leaves it out of the reply; logout
        // clears it.
        u.put("_device", s(r, "deviceid"));
        return ok("Login successful.").set("user", pub(u));
    }

    ObjectNode register(JsonNode r) {
        checkToken(r);
        // userrole 2 makes a customer and 3 a seller; any other value, including a missing field
        // read as 0, is refused.
        int role = (int) l(r, "userrole");
        require(role == 2 || role == 3, "Please select whether you are a customer or a seller.");
        String email = trim(s(r, "email")), password = s(r, "password");
        // Only the shape is checked: some text, one @, and a dot in the part after it, with no
        // spaces or second @. byEmail then refuses a duplicate whatever its letter case.
        require(email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "Please enter a valid email address.");
        require(byEmail(email) == null, "This email address is already registered.");
        require(password != null && password.length() >= 6, "The password must have at least 6 characters.");
        require(!blank(s(r, "firstname")), "Please enter your first name.");
        // A store name is required only from sellers; newUser's fallback to the full name is
        // reached only through loginWithFacebook, which makes no such check.
        require(role == 2 || !blank(s(r, "storename")), "Please enter your store name.");
        ObjectNode u = newUser(r, role, email);
        // register keeps the device from device_token, while the login services read deviceid.
        u.put("_password", password).put("_device", s(r, "device_token"));
        return ok(role == 3 ? "Your account has been created. Complete the remaining steps so that your store can be approved."
                : "Your account has been created.").set("user", pub(u));
    }

    ObjectNode facebookExists(JsonNode r) {
        // Needs no token, unlike loginWithFacebook; an unknown id is a success reply with isExist
        // NO, not a failure.
        String facebookId = trim(s(r, "facebookid"));
        require(!blank(facebookId), "The Facebook account is missing.");
        ObjectNode u = first(users, x -> facebookId.equals(x.path("facebook_id").asText()));
        if (u == null)
            return ok("No account uses this Facebook login.").put("isExist", "NO");
        u.put("_device", s(r, "deviceid"));
        return ok("Login successful.").put("isExist", "YES").set("user", pub(u));
    }

    ObjectNode loginWithFacebook(JsonNode r) {
        checkToken(r);
        String facebookId = trim(s(r, "facebookid")), email = trim(s(r, "email"));
        require(!blank(facebookId), "The Facebook account is missing.");
        // Lookup order: by the social id, then by email, in which case the existing account gets
        // the id stored and is linked; only when both miss is a new account made, and only then is
        // userrole required.
        ObjectNode u = first(users, x -> facebookId.equals(x.path("facebook_id").asText()));
        if (u == null && !blank(email) && (u = byEmail(email)) != null)
            u.put("facebook_id", facebookId);
        if (u == null) {
            int role = (int) l(r, "userrole");
            require(role == 2 || role == 3, "Please select whether you are a customer or a seller.");
            u = newUser(r, role, blank(email) ? "" : email);
            u.put("facebook_id", facebookId);
        }
        // approve() sets is_verify to 1 as soon as stepsDone holds, so this refusal is reached
        // only by a seller whose steps are complete while is_verify is still not 1; a seller still
        // in set-up logs in and gets the user.
        if (u.path("role_id").asInt() == 3 && u.path("is_verify").asInt() != 1 && stepsDone(u))
            throw new Fail(WAITING);
        u.put("_device", s(r, "deviceid"));
        return ok("Login successful.").set("user", pub(u));
    }

    ObjectNode logout(JsonNode r) {
        // An unknown or missing userId still gets the success reply; only a known user's device is
        // cleared.
        ObjectNode u = users.get(l(r, "userId"));
        if (u != null)
            u.putNull("_device");
        return ok("You have been logged out.");
    }

    ObjectNode forgotPassword(JsonNode r) {
        String email = trim(s(r, "email"));
        require(!blank(email), "Please enter your email address.");
        ObjectNode u = byEmail(email);
        require(u != null, "No account is registered with this email address.");
        // Eight random base-36 digits, each 0–9 or a–z in lower case since Character.forDigit
        // gives lower case, e.g. 4k0z9q1b. It replaces the stored password before the mail, so the
        // old one stops working at once.
        String password = random.ints(8, 0, 36).mapToObj(i -> Character.toString(Character.forDigit(i, 36))).collect(Collectors.joining());
        u.put("_password", password);
        mail(email, "Your new Reval password is " + password);
        return ok("A new password has been sent to your email address.");
    }

    ObjectNode editProfile(JsonNode r) {
        // An unknown userId is not an error here: the reply is success with is_user_active 0, the
        // same signal editCover, changePassword, chefDishes, addDish and orderList give.
        ObjectNode u = users.get(l(r, "userId"));
        if (u == null)
            return ok().put("is_user_active", 0);
        require(!blank(s(r, "firstname")), "Please enter your first name.");
        u.put("first_name", trim(s(r, "firstname"))).put("last_name", nz(trim(s(r, "lastname"))))
                .put("user_desc", nz(s(r, "user_desc")));
        String phone = trim(s(r, "phoneno"));
        // A different number drops phone verification; sending the same number, or none, keeps it.
        if (phone != null && !phone.equals(u.path("phone_number").asText()))
            u.put("phone_number", phone).put("is_verify_phone", 0);
        if (u.path("role_id").asInt() == 3 && !blank(s(r, "storename")))
            u.put("store_name", trim(s(r, "storename")));
        if (s(r, "location") != null)
            u.put("home_address", s(r, "location"));
        // The location changes only when both coordinates parse as numbers; if one is missing,
        // both old values stay.
        if (!Double.isNaN(num(s(r, "latitude"))) && !Double.isNaN(num(s(r, "longitude"))))
            u.put("latitude", num(s(r, "latitude"))).put("longitude", num(s(r, "longitude")));
        String image = s(r, "profile_image");
        // Each new image is saved under a fresh name (see saveBase64); the previous file stays in
        // files.
        if (!blank(image))
            u.put("profile_image", saveBase64(PROFILE_DIR, "user_" + u.path("id").asLong(), image));
        u.put("modified_at", now());
        return ok("Your profile has been updated.").put("is_user_active", 1).set("user", pub(u));
    }

    ObjectNode editCover(JsonNode r) {
        ObjectNode u = users.get(l(r, "userId"));
        if (u == null)
            return ok().put("is_user_active", 0);
        require(!blank(s(r, "coverImage")), "Please select a cover photo.");
        u.put("cover_image", saveBase64(STORE_DIR, "cover_" + u.path("id").asLong(), s(r, "coverImage"))).put("modified_at", now());
        return ok("Your cover photo has been updated.").put("is_user_active", 1).set("user", pub(u));
    }

    ObjectNode changePassword(JsonNode r) {
        ObjectNode u = users.get(l(r, "userId"));
        if (u == null)
            return ok().put("is_user_active", 0);
        String old = s(r, "oldpassword"), password = s(r, "newpassword");
        // A user without a stored password, such as one made through the social login, never
        // passes this check, because asText(null) on the missing key gives null.
        require(old != null && old.equals(u.path("_password").asText(null)), "The old password is not correct.");
        require(password != null && password.length() >= 6, "The new password must have at least 6 characters.");
        u.put("_password", password);
        return ok("Your password has been changed.").put("is_user_active", 1);
    }

    ObjectNode userLanguage(JsonNode r) {
        String language = s(r, "user_language");
        // Only en and ar are accepted; the check runs before the lookup, and an unknown user still
        // gets the success reply.
        require("en".equals(language) || "ar".equals(language), "This language is not supported.");
        ObjectNode u = users.get(l(r, "userId"));
        if (u != null)
            u.put("user_language", language);
        return ok("The language has been changed.");
    }

    ObjectNode verificationMail(JsonNode r) {
        ObjectNode u = user(r, "userId");
        // An already verified user gets a success reply and no mail.
        if (u.path("is_verify_email").asInt() == 1)
            return ok("Your email address is already verified.").set("user", pub(u));
        require(!blank(u.path("email").asText()), "Your account has no email address.");
        // The link carries the user's guid, which verifyEmail looks up; hostUrl is joined
        // directly, so it needs its trailing slash.
        mail(u.path("email").asText(), "Please verify your email address: " + hostUrl + "verifyEmail.php?guid=" + u.path("guid").asText());
        return ok("A verification link has been sent to " + u.path("email").asText() + ".").set("user", pub(u));
    }

    /** The link of the verification mail. */
    synchronized boolean verifyEmail(String guid) {
        // Not reached through call(), so it locks the instance itself; an unknown guid returns
        // false and changes nothing, and opening the link twice just sets the flag again.
        ObjectNode u = first(users, x -> x.path("guid").asText().equals(guid));
        if (u != null)
            u.put("is_verify_email", 1).put("modified_at", now());
        return u != null;
    }

    ObjectNode sendSmsCode(JsonNode r) {
        ObjectNode u = user(r, "userId");
        String phone = u.path("phone_number").asText();
        require(!blank(phone), "Please add your phone number first.");
        // A four-digit code with leading zeros, e.g. 42 becomes 0042; nothing is sent, the code is
        // only printed to standard output.
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(u.path("id").asLong(), code);
        System.out.println("[sms to +971" + phone + "] Your Reval verification code is " + code);
        return ok("A verification code has been sent to " + phone + ".");
    }

    ObjectNode verifySmsCode(JsonNode r) {
        ObjectNode u = user(r, "userId");
        String code = trim(s(r, "sms_code"));
        // The trimmed input must equal the stored text exactly, so 42 does not match 0042; a user
        // with no pending code always fails.
        require(code != null && code.equals(smsCodes.get(u.path("id").asLong())), "The verification code is not correct.");
        smsCodes.remove(u.path("id").asLong());
        u.put("is_verify_phone", 1).put("modified_at", now());
        return ok("Your phone number has been verified.").set("user", pub(u));
    }

    ObjectNode editPhone(JsonNode r) {
        ObjectNode u = user(r, "userId");
        String phone = trim(s(r, "phone_number"));
        // Only 7 to 12 digits, with no plus sign or inner spaces (outer spaces are trimmed); the
        // new number starts unverified.
        require(phone != null && phone.matches("\\d{7,12}"), "Please enter a valid phone number.");
        u.put("phone_number", phone).put("is_verify_phone", 0).put("modified_at", now());
        return ok("Your phone number has been changed.").set("user", pub(u));
    }

    // ---------------------------------------------------------------- seller set-up

    ObjectNode sellerCategory(JsonNode r) {
        // Each of the three set-up services ends with approve(), so whichever step is stored last
        // approves the seller.
        ObjectNode u = seller(r, "userId");
        long category = l(r, "category_id");
        require(categories.stream().anyMatch(c -> c.path("id").asLong() == category), "Please select a category.");
        u.put("category_id", category).put("modified_at", now());
        approve(u);
        return ok("Your category has been saved.").set("user", pub(u));
    }

    ObjectNode sellerOrderMethod(JsonNode r) {
        ObjectNode u = seller(r, "userId");
        // 1 is pickup only, 2 delivery only, 3 both; the pickup block runs for 1 and 3, the
        // delivery block for 2 and 3.
        int method = (int) l(r, "delivery_method");
        require(method >= 1 && method <= 3, "Please select a delivery method.");
        // Each save replaces both the pickup location and the fee list, so switching to delivery
        // only drops an earlier pickup location and switching to pickup only empties the fees.
        ObjectNode pickup = null;
        ArrayNode fees = M.createArrayNode();
        if (method != 2) {
            ObjectNode emirate = emirate(l(r, "emirate_id"));
            require(emirate != null, "Please select the emirate of your pickup location.");
            require(!blank(s(r, "address")), "Please select your pickup location.");
            pickup = M.createObjectNode().put("emirate_id", emirate.path("id").asLong()).put("address", s(r, "address"))
                    .put("address_info", nz(s(r, "address_info"))).put("address_latitude", nz(s(r, "address_latitude")))
                    .put("address_longitude", nz(s(r, "address_longitude")));
        }
        if (method != 1) {
            JsonNode list;
            try {
                // emirate_array arrives as JSON text, e.g. [{"emirate_id":2,"delivery_fee":"15"}];
                // text that does not parse becomes null and fails the check below.
                list = M.readTree(nz(s(r, "emirate_array")));
            } catch (Exception e) {
                list = null;
            }
            require(list != null && list.isArray() && list.size() > 0, "Please select the emirates you deliver to.");
            for (JsonNode f : list) {
                ObjectNode emirate = emirate(f.path("emirate_id").asLong());
                // The fee is read from text and stored through money(), so 15.005 is kept as
                // "15.01" and 15.50 as "15.5"; one unknown emirate id or bad fee refuses the whole
                // save.
                double fee = num(f.path("delivery_fee").asText());
                require(emirate != null && !Double.isNaN(fee) && fee >= 0, "Please enter a delivery fee for each emirate.");
                fees.add(M.createObjectNode().put("emirate_id", emirate.path("id").asLong()).put("delivery_fee", money(fee)));
            }
            // The minimum amount and average time are written only when delivery is offered; a
            // pickup-only save keeps the previous values.
            double min = num(s(r, "min_order_amount"));
            require(!Double.isNaN(min) && min >= 0, "Please enter the minimum order amount.");
            require(!blank(s(r, "avg_delivery_time")), "Please select the average delivery time.");
            u.put("min_order_amount", money(min)).put("avg_delivery_time", trim(s(r, "avg_delivery_time")));
        }
        // Jackson stores a null value as a JSON null node, so for delivery-only sellers _pickup is
        // present but null; that is why readers test isObject() and not only for null.
        u.set("_pickup", pickup);
        u.set("_fees", fees);
        u.put("delivery_method", method).put("modified_at", now());
        approve(u);
        return ok("Your delivery method has been saved.").set("user", pub(u));
    }

    ObjectNode sellerTradeLicence(JsonNode r) {
        ObjectNode u = seller(r, "userId");
        // The licence is stored as plain text; approve() needs only that it is not blank.
        require(!blank(s(r, "verification_doc")), "Please enter your trade licence number.");
        u.put("verification_doc", trim(s(r, "verification_doc"))).put("modified_at", now());
        approve(u);
        return ok("Your trade licence has been saved.").set("user", pub(u));
    }

    ObjectNode sellerStatus(JsonNode r) {
        ObjectNode u = seller(r, "userId");
        // 1 to 3 only; createOrder refuses orders while the status is 3.
        int status = (int) l(r, "market_status");
        require(status >= 1 && status <= 3, "Please select a status.");
        u.put("market_status", status).put("modified_at", now());
        return ok("Your store status has been changed.");
    }

    ObjectNode userProfile(JsonNode r) {
        ObjectNode u = user(r, "userId");
        ObjectNode reply = ok().set("user", pub(u));
        int method = u.path("delivery_method").asInt();
        JsonNode pickup = u.get("_pickup");
        // pickup_emirate is the emirate node with delivery_fee "0", overlaid by setAll with the
        // stored pickup fields (emirate_id, address, address_info and coordinates);
        // delivery_emirate lists every delivery emirate because fees() gets 0.
        if ((method == 1 || method == 3) && pickup != null && pickup.isObject())
            reply.set("pickup_emirate", emirateFee(pickup.path("emirate_id").asLong(), "0", u).setAll((ObjectNode) pickup.deepCopy()));
        if (method == 2 || method == 3)
            reply.set("delivery_emirate", fees(u, 0));
        return reply;
    }

    // ---------------------------------------------------------------- browsing

    ObjectNode emirateCategories(JsonNode r) {
        long emirate = l(r, "emirate_id");
        int method = (int) l(r, "delivery_method");
        // Collects the categories of approved sellers that serve the emirate by the wanted method;
        // categories without such a seller are left out, so the list can be empty.
        Set<Long> used = users.values().stream().filter(u -> serves(u, emirate, method))
                .map(u -> u.path("category_id").asLong()).collect(Collectors.toSet());
        return ok().set("category", copies(categories.stream().filter(c -> used.contains(c.path("id").asLong()))));
    }

    ObjectNode stores(JsonNode r, boolean refresh) {
        long emirate = l(r, "emirate_id"), category = l(r, "category_id");
        int method = (int) l(r, "delivery_method");
        String search = trim(s(r, "search_text"));
        double lat = num(s(r, "latitude")), lng = num(s(r, "longitude"));
        // Keeps approved sellers serving the emirate by the method, in the category unless it is
        // 0, and, when searching, with a case-insensitive match in their own text or in the title
        // of any undeleted product of theirs, active or not. Sorted nearest first, unknown
        // distances last, ties by id.
        List<ObjectNode> list = users.values().stream()
                .filter(u -> serves(u, emirate, method) && (category == 0 || u.path("category_id").asLong() == category))
                .filter(u -> blank(search) || matches(search, u.path("store_name"), u.path("first_name"), u.path("last_name"), u.path("user_desc"))
                        || live(dishes.values().stream()).anyMatch(d -> d.path("chef_id").asLong() == u.path("id").asLong() && matches(search, d.path("title"))))
                .sorted(Comparator.comparingDouble((ObjectNode u) -> distance(lat, lng, u)).thenComparingLong(u -> u.path("id").asLong()))
                .collect(Collectors.toList());
        ArrayNode stores = M.createArrayNode();
        // A refresh comes from either the refresh service name or is_refresh 1; see page() for how
        // a refresh re-sends everything up to the offset.
        page(list, l(r, "offset"), refresh || l(r, "is_refresh") == 1).forEach(u -> stores.add(pub(u)));
        return ok().set("stores", stores);
    }

    ObjectNode storeProducts(JsonNode r) {
        ObjectNode chef = users.get(l(r, "chef_id"));
        require(chef != null && chef.path("role_id").asInt() == 3, "This store is not available.");
        // Only active, undeleted products, newest (highest id) first.
        List<ObjectNode> list = live(dishes.values().stream())
                .filter(d -> d.path("chef_id").asLong() == chef.path("id").asLong() && d.path("status").asInt() == 1)
                .sorted(Comparator.comparingLong((ObjectNode d) -> d.path("id").asLong()).reversed()).collect(Collectors.toList());
        ArrayNode out = M.createArrayNode();
        page(list, l(r, "offset"), l(r, "is_refresh") == 1).forEach(d -> out.add(dishJson(d)));
        ObjectNode reply = ok().set("Dish", out);
        reply.set("user", pub(chef));
        int method = chef.path("delivery_method").asInt(), wanted = (int) l(r, "delivery_method");
        long emirate = l(r, "emirate_id");
        JsonNode pickup = chef.get("_pickup");
        boolean pickupOk = (method == 1 || method == 3) && pickup != null && pickup.isObject();
        // fees() with emirate 0 gives every delivery emirate, otherwise only the requested one, so
        // deliveryOk means the store delivers to that emirate.
        ArrayNode delivery = method == 2 || method == 3 ? fees(chef, emirate) : M.createArrayNode();
        boolean deliveryOk = delivery.size() > 0;
        // When the store offers both and the request asks for 1 or 2, only that method's list is
        // sent; 0 or 3 gets both. Example: a store with method 3 and wanted 1 sends only
        // emirate_fee_pickup.
        if (pickupOk && deliveryOk && (wanted == 1 || wanted == 2)) {
            pickupOk = wanted == 1;
            deliveryOk = wanted == 2;
        }
        if (pickupOk)
            reply.set("emirate_fee_pickup", M.createArrayNode().add(emirateFee(pickup.path("emirate_id").asLong(), "0", chef)));
        if (deliveryOk)
            reply.set("emirate_fee_delivery", delivery);
        return reply;
    }

    ObjectNode findDishes(JsonNode r, boolean refresh) {
        double lat = num(s(r, "latitude")), lng = num(s(r, "longitude"));
        String search = trim(s(r, "search_text"));
        // Only active products of approved sellers, nearest seller first and, at equal distance,
        // newest first.
        List<ObjectNode> list = live(dishes.values().stream())
                .filter(d -> d.path("status").asInt() == 1 && approved(users.get(d.path("chef_id").asLong())))
                .filter(d -> blank(search) || matches(search, d.path("title"), d.path("description")))
                .sorted(Comparator.comparingDouble((ObjectNode d) -> distance(lat, lng, users.get(d.path("chef_id").asLong())))
                        .thenComparing(Comparator.comparingLong((ObjectNode d) -> d.path("id").asLong()).reversed()))
                .collect(Collectors.toList());
        ArrayNode out = M.createArrayNode();
        (blank(search) ? page(list, l(r, "offset"), refresh) : list).forEach(d -> {
            ObjectNode j = dishJson(d);
            double km = distance(lat, lng, users.get(d.path("chef_id").asLong()));
            // The distance goes out as a float, 0 when either location is unknown.
            out.add(j.put("distance", (float) (km == Double.MAX_VALUE ? 0 : km)));
        });
        return ok().set("Dish", out);
    }

    ObjectNode dishDetail(JsonNode r) {
        // dish() refuses deleted products, but inactive ones (status 0) are still shown here.
        ObjectNode d = dish(l(r, "dishId"));
        ObjectNode chef = users.get(d.path("chef_id").asLong());
        ObjectNode j = dishJson(d);
        JsonNode fees = chef.get("_fees");
        j.put("first_name", chef.path("first_name").asText()).put("last_name", chef.path("last_name").asText())
                .put("user_desc", chef.path("user_desc").asText()).put("profile_image", chef.path("profile_image").asText())
                .put("seller_join_date", chef.path("created_at").asText()).put("role_id", 3)
                .put("location", chef.path("home_address").asText()).put("seller_address", chef.path("home_address").asText())
                .put("delivery_fee", (float) (fees != null && fees.size() > 0 ? num(fees.get(0).path("delivery_fee").asText()) : 0))
                .put("min_order_amount", chef.path("min_order_amount").asText()).put("avg_delivery_time", chef.path("avg_delivery_time").asText())
                .put("is_chef_Active", approved(chef) ? 1 : 0);
        // With user_id 0 or absent no order matches, so is_pending_review is false and no pending
        // entry is sent.
        long viewer = l(r, "user_id");
        Long pendingOrder = reviewableOrder(viewer, d.path("id").asLong());
        j.put("is_pending_review", pendingOrder != null);
        ObjectNode reply = ok().set("Dish", j);
        reply.set("Dish_Media", copies(media.values().stream().filter(m -> m.path("dish_id").asLong() == d.path("id").asLong())));
        ArrayNode list = M.createArrayNode();
        // Skipped reviews (rating 0) are not listed; newest first, each with the author's display
        // name from name() and picture, empty for a missing author.
        reviews.values().stream().filter(v -> v.path("dish_id").asLong() == d.path("id").asLong() && v.path("rating_count").asDouble() > 0)
                .sorted(Comparator.comparingLong((ObjectNode v) -> v.path("id").asLong()).reversed()).forEach(v -> {
                    ObjectNode author = users.get(v.path("user_id").asLong());
                    list.add(v.deepCopy().put("username", name(author)).put("profile_image", author == null ? "" : author.path("profile_image").asText()));
                });
        reply.set("Dish_Review", list);
        // The pending entry names the oldest delivered order of this user that still awaits a
        // positive rating of the dish.
        if (pendingOrder != null)
            reply.set("Dish_Pending_Review", M.createObjectNode().put("order_id", pendingOrder).put("dish_id", d.path("id").asLong())
                    .put("user_id", viewer).put("created_at", now()));
        return reply;
    }

    // ---------------------------------------------------------------- seller products

    ObjectNode chefDishes(JsonNode r) {
        ObjectNode chef = users.get(l(r, "chefId"));
        // An unknown chef is a success with is_user_active 0 and no rows.
        if (chef == null)
            return ok().put("is_user_active", 0).set("Dish", M.createArrayNode());
        int status = (int) l(r, "status");
        long last = l(r, "last_dish_id");
        ArrayNode out = M.createArrayNode();
        // Keyset paging: rows with the requested status (1 active, 0 hidden as editDish sets it)
        // and, unless last_dish_id is 0, an id below it, newest first, 10 at a time; passing the
        // smallest id of one page fetches the next.
        live(dishes.values().stream()).filter(d -> d.path("chef_id").asLong() == chef.path("id").asLong() && d.path("status").asInt() == status)
                .filter(d -> last == 0 || d.path("id").asLong() < last)
                .sorted(Comparator.comparingLong((ObjectNode d) -> d.path("id").asLong()).reversed()).limit(PAGE)
                .forEach(d -> out.add(dishJson(d)));
        return ok().put("is_user_active", 1).set("Dish", out);
    }

    ObjectNode addDish(JsonNode r) {
        ObjectNode chef = users.get(l(r, "chefId"));
        if (chef == null)
            return ok().put("is_user_active", 0);
        require(chef.path("role_id").asInt() == 3, "Only sellers can add products.");
        // The id is taken before dishFields checks the input; nothing is stored when a check fails
        // because dishes.put comes after it, but the counter has moved on.
        long id = next("dish");
        ObjectNode d = M.createObjectNode().put("id", id).put("chef_id", chef.path("id").asLong()).put("status", 1).put("is_delete", 0)
                .put("ratings", 0f).put("created_at", now()).put("charity_name", nz(s(r, "charity_name")));
        dishFields(d, r);
        dishes.put(id, d);
        // addMedia reads the uploads that call() set for this call; the first stock row then
        // records the starting quantity as today's stock left.
        addMedia(d);
        stockRow(d, 0, null);
        return ok("Your product has been added.").put("is_user_active", 1);
    }

    ObjectNode editDish(JsonNode r) {
        ObjectNode d = dish(l(r, "dishId"));
        dishFields(d, r);
        // is_Active 1 keeps or makes the product active; anything else, including a missing field,
        // hides it with status 0.
        d.put("status", l(r, "is_Active") == 1 ? 1 : 0);
        // A list such as "4, 7" removes media 4 and 7 if they belong to this dish; a non-numeric
        // part reads as NaN, casts to 0 and finds nothing, since media ids start at 1.
        for (String part : nz(s(r, "deleted_id")).split(",")) {
            ObjectNode m = blank(part) ? null : media.get((long) num(part.trim()));
            if (m != null && m.path("dish_id").asLong() == d.path("id").asLong()) {
                media.remove(m.path("id").asLong());
                files.remove((m.path("media_type").asInt() == 1 ? VIDEO_DIR : DISH_DIR) + m.path("media_name").asText());
                // The thumbnail key is removed for videos too; they have none, so nothing is
                // found.
                files.remove(THUMB_DIR + m.path("media_name").asText());
            }
        }
        // New uploads are added after the deletions, then main_image is recomputed from the first
        // remaining image.
        addMedia(d);
        stockRow(d, 0, null);
        return ok("Your product has been updated.").put("is_user_active", 1);
    }

    ObjectNode dishStatus(JsonNode r) {
        ObjectNode d = dish(l(r, "dishId"));
        ArrayNode out = M.createArrayNode();
        // One row per day on which the product's stock changed, newest first; available is the
        // stock left at the day's last update plus what sold that day, e.g. 5 left and 3 sold
        // gives 8.
        stock.values().stream().filter(s -> s.path("dish_id").asLong() == d.path("id").asLong())
                .sorted(Comparator.comparing((ObjectNode s) -> s.path("created_at").asText()).reversed())
                .forEach(s -> out.add(M.createObjectNode().put("id", s.path("id").asLong()).put("dish_id", d.path("id").asLong())
                        .put("title", d.path("title").asText()).put("created_at", s.path("created_at").asText())
                        .put("sold", s.path("sold").asInt()).put("available", s.path("_left").asInt() + s.path("sold").asInt())));
        return ok().set("Dish", out);
    }

    ObjectNode deleteDish(JsonNode r) {
        ObjectNode d = dish(l(r, "dishId"));
        // Soft delete: the node and its media, reviews and orders stay, but dish() and live() skip
        // it from now on.
        d.put("is_delete", 1).put("status", 0).put("modified_at", now());
        return ok("Your product has been deleted.");
    }

    ObjectNode updateQuantity(JsonNode r) {
        ObjectNode d = dish(l(r, "dishId"));
        double qty = num(s(r, "dishQty"));
        // Whole numbers 0 to 999 only, so 2.5 or -1 is refused; unlike dishFields, 0 is allowed,
        // which leaves the product listed but not orderable.
        require(!Double.isNaN(qty) && qty >= 0 && qty <= 999 && qty == Math.floor(qty), "Please enter a quantity from 0 to 999.");
        d.put("quantity", (int) qty).put("modified_at", now());
        stockRow(d, 0, null);
        return ok("The quantity has been updated.");
    }

    // ---------------------------------------------------------------- reviews

    ObjectNode addReview(JsonNode r) {
        ObjectNode u = user(r, "user_id");
        ObjectNode d = dishes.get(l(r, "dish_id")), o = orders.get(l(r, "order_id"));
        long userId = u.path("id").asLong();
        // Only the buyer of a delivered order (status 7) that contains the dish may review it.
        require(d != null && o != null && o.path("user_id").asLong() == userId && o.path("status").asInt() == 7
                && items(o).anyMatch(i -> i.path("dish_id").asLong() == d.path("id").asLong()), "You can review only products delivered to you.");
        double rating = num(s(r, "dish_review_count"));
        // 0 to 5 is accepted; 0 marks the review as skipped, which avg() ignores while
        // pendingReviews still counts it as done.
        require(!Double.isNaN(rating) && rating >= 0 && rating <= 5, "Please give a rating from 1 to 5.");
        // At most one review per user, dish and order: a second submission overwrites the rating,
        // text and time of the first.
        ObjectNode v = first(reviews, x -> x.path("user_id").asLong() == userId && x.path("dish_id").asLong() == d.path("id").asLong()
                && x.path("order_id").asLong() == o.path("id").asLong());
        if (v == null) {
            v = M.createObjectNode().put("id", next("review")).put("user_id", userId).put("dish_id", d.path("id").asLong())
                    .put("order_id", o.path("id").asLong()).put("is_delete", 0);
            reviews.put(v.path("id").asLong(), v);
        }
        v.put("rating_count", (float) rating).put("review_text", nz(trim(s(r, "dish_review_text")))).put("created_at", now());
        rate(d);
        return ok(rating == 0 ? "The review has been skipped." : "Thank you for your review.");
    }

    ObjectNode pendingReviews(JsonNode r) {
        long userId = l(r, "user_id");
        ArrayNode out = M.createArrayNode();
        // Lists every line of the user's delivered orders that has no review row at all; a skipped
        // review has a row, so it is not offered again, whereas reviewableOrder still counts it as
        // unrated. total_price is price times quantity through money(), e.g. "12.5" and 2 give
        // "25".
        orders.values().stream().filter(o -> o.path("user_id").asLong() == userId && o.path("status").asInt() == 7).forEach(o -> items(o)
                .filter(i -> first(reviews, v -> v.path("order_id").asLong() == o.path("id").asLong() && v.path("user_id").asLong() == userId
                        && v.path("dish_id").asLong() == i.path("dish_id").asLong()) == null)
                .forEach(i -> out.add(M.createObjectNode().put("id", o.path("id").asLong()).put("user_id", userId)
                        .put("dish_id", i.path("dish_id").asLong()).put("quantity", i.path("quantity").asInt())
                        .put("total_price", money(num(i.path("price").asText()) * i.path("quantity").asInt())).put("status", 7)
                        .put("created_at", o.path("created_at").asText()).put("title", i.path("title").asText())
                        .put("main_image", users.get(o.path("chef_id").asLong()).path("profile_image").asText())
                        .put("delivery_location", o.path("pickup_address").asText()))));
        return ok().set("Dish", out);
    }

    // ---------------------------------------------------------------- orders

    ObjectNode orderList(JsonNode r, boolean seller, boolean pending) {
        // Sellers are matched by chef_id and customers by user_id; an unknown id gets
        // is_user_active 0 and no rows.
        long id = l(r, seller ? "chefId" : "userId");
        if (!users.containsKey(id))
            return ok().put("is_user_active", 0).set("Orders", M.createArrayNode());
        long last = l(r, "last_order_id");
        Stream<ObjectNode> rows = orders.values().stream().filter(o -> o.path(seller ? "chef_id" : "user_id").asLong() == id)
                .filter(o -> {
                    int status = o.path("status").asInt();
                    // Pending is any status but 7 (delivered), and sellers also do not see
                    // rejected (6) orders there, while customers still see their cancelled and
                    // rejected ones; past is delivered only.
                    return pending ? status != 7 && !(seller && status == 6) : status == 7;
                }).sorted(Comparator.comparingLong((ObjectNode o) -> o.path("id").asLong()).reversed());
        // Pending lists use offset paging through page(), past lists keyset paging on
        // last_order_id as chefDishes does; both are newest first.
        List<ObjectNode> list = pending ? page(rows.collect(Collectors.toList()), l(r, "offset"), l(r, "is_refresh") == 1)
                : rows.filter(o -> last == 0 || o.path("id").asLong() < last).limit(PAGE).collect(Collectors.toList());
        ArrayNode out = M.createArrayNode();
        list.forEach(o -> out.add(orderJson(o, id)));
        return ok().put("is_user_active", 1).set("Orders", out);
    }

    ObjectNode placeCartOrder(JsonNode r) {
        ObjectNode customer = user(r, "userId"), chef = seller(r, "chefId");
        // dish_array arrives as JSON text such as [{"dishId":3,"dishQty":2}]; a parse error
        // empties the list, so createOrder refuses it as an empty cart.
        List<long[]> items = new ArrayList<>();
        try {
            for (JsonNode i : M.readTree(nz(s(r, "dish_array"))))
                items.add(new long[]{i.path("dishId").asLong(), i.path("dishQty").asLong()});
        } catch (Exception e) {
            items.clear();
        }
        ObjectNode o = createOrder(customer, chef, items, (int) l(r, "delivery_method"), (int) l(r, "payment_type"), l(r, "emirate_id"), r);
        return ok("Your order " + o.path("order_number").asText() + " has been placed.");
    }

    ObjectNode placeOrder(JsonNode r) {
        ObjectNode customer = user(r, "userId"), chef = seller(r, "chefId");
        // is_pickup is used directly as the method, 1 pickup and 2 delivery; for pickup the
        // emirate comes from the seller's pickup location, for delivery it is 0, so createOrder
        // takes the fee sent in the request instead of the seller's list.
        int method = (int) l(r, "is_pickup");
        JsonNode pickup = chef.get("_pickup");
        long emirate = method == 1 && pickup != null && pickup.isObject() ? pickup.path("emirate_id").asLong() : 0;
        ObjectNode o = createOrder(customer, chef, List.<long[]>of(new long[]{l(r, "dishId"), l(r, "quantity")}), method,
                (int) l(r, "payment_type"), emirate, r);
        // The order is already stored in orders, so this overwrite of payment_amount is kept; an
        // absent amount becomes "0".
        o.put("payment_amount", money(r.path("payment_amount").asDouble()));
        return ok("Your order " + o.path("order_number").asText() + " has been placed.");
    }

    ObjectNode createOrder(ObjectNode customer, ObjectNode chef, List<long[]> items, int method, int payment, long emirateId, JsonNode r) {
        // Every check, including every item, runs before anything changes, so a refused order
        // leaves stock, ids and orders untouched; the order id is drawn only after the items pass.
        require(customer.path("role_id").asInt() == 2, "Please sign in as a customer to place an order.");
        require(!items.isEmpty(), "Your cart is empty.");
        require(method == 1 || method == 2, "Please select pickup or delivery.");
        require(payment == 1, "Only cash on delivery is available.");
        int offered = chef.path("delivery_method").asInt();
        // A seller offering both methods (3) accepts either; the seller must also be approved.
        require(approved(chef) && (offered == 3 || offered == method), method == 1 ? "This store does not offer pickup." : "This store does not deliver.");
        require(chef.path("market_status").asInt() != 3, "This store is closed at the moment.");
        double net = 0;
        ArrayNode lines = M.createArrayNode();
        for (long[] item : items) {
            ObjectNode d = dishes.get(item[0]);
            require(d != null && d.path("is_delete").asInt() == 0 && d.path("status").asInt() == 1
                    && d.path("chef_id").asLong() == chef.path("id").asLong(), "A product in your cart is no longer available.");
            // Each item needs a quantity from 1 up to the stock left, e.g. stock 3 and quantity 4
            // is refused with the stock in the message.
            require(item[1] > 0 && item[1] <= d.path("quantity").asInt(),
                    "Only " + d.path("quantity").asInt() + " of " + d.path("title").asText() + " are available.");
            net += num(d.path("price").asText()) * item[1];
            lines.add(M.createObjectNode().put("dish_id", item[0]).put("title", d.path("title").asText())
                    .put("price", d.path("price").asText()).put("quantity", (int) item[1]));
        }
        long id = next("order");
        // The order number is RV followed by the id padded to six digits, e.g. id 12 gives
        // RV000012.
        ObjectNode o = M.createObjectNode().put("id", id).put("order_number", String.format("RV%06d", id))
                .put("user_id", customer.path("id").asLong()).put("chef_id", chef.path("id").asLong());
        double fee = 0;
        if (method == 2) {
            ArrayNode fees = fees(chef, emirateId);
            require(emirateId == 0 || fees.size() > 0, "This store does not deliver to your emirate.");
            // With an emirate the seller delivers to, the seller's fee is used; with emirate 0 the
            // request's delivery_fee is used, a negative one raised to 0. Example: fee "15" and
            // net 40 give a total of "55".
            fee = fees.size() > 0 && emirateId != 0 ? num(fees.get(0).path("delivery_fee").asText()) : Math.max(0, num(s(r, "delivery_fee")));
            double min = num(chef.path("min_order_amount").asText());
            // An unparseable minimum skips the check; otherwise the net price before the fee must
            // reach it, e.g. net 40 against a minimum of 50 is refused.
            require(Double.isNaN(min) || net >= min, "The minimum order amount of this store is " + money(min) + ".");
            ObjectNode a = addresses.get(l(r, "delivery_address_id"));
            require(a != null && a.path("is_delete").asInt() == 0 && a.path("user_id").asLong() == customer.path("id").asLong(),
                    "Please select a delivery address.");
            // For delivery the pickup_address keys hold the customer's chosen address.
            o.put("pickup_address", a.path("address").asText()).put("pickup_address_info", a.path("address_info").asText())
                    .put("pickup_address_latitude", a.path("latitude").asText()).put("pickup_address_longitude", a.path("longitude").asText())
                    .put("delivery_address_id", a.path("id").asLong()).put("min_order_amount", Double.isNaN(min) ? 0 : min)
                    .put("avg_delivery_time", chef.path("avg_delivery_time").asText());
        } else {
            JsonNode p = chef.get("_pickup");
            require(p != null && p.isObject(), "This store has no pickup location.");
            // For pickup an emirate of 0 is replaced by the seller's pickup emirate.
            if (emirateId == 0)
                emirateId = p.path("emirate_id").asLong();
            o.put("pickup_address", p.path("address").asText()).put("pickup_address_info", p.path("address_info").asText())
                    .put("pickup_address_latitude", p.path("address_latitude").asText())
                    .put("pickup_address_longitude", p.path("address_longitude").asText())
                    .put("delivery_address_id", 0).put("min_order_amount", 0.0).put("avg_delivery_time", "");
        }
        o.put("emirate_id", emirateId).put("delivery_method", method).put("payment_type", payment).put("net_price", money(net))
                .put("delivery_fee", money(fee)).put("total_price", money(net + fee)).put("status", 1).put("reject_message", "")
                .put("created_at", now()).put("modified_at", now()).set("_items", lines);
        // Stock is taken only here, after all checks; quantity is lowered before stockRow so that
        // today's stock left copies the new value.
        for (long[] item : items) {
            ObjectNode d = dishes.get(item[0]);
            d.put("quantity", d.path("quantity").asInt() - (int) item[1]);
            stockRow(d, (int) item[1], null);
        }
        orders.put(id, o);
        return o;
    }

    ObjectNode updateOrderStatus(JsonNode r) {
        ObjectNode o = orders.get(l(r, "orderId"));
        require(o != null, "This order does not exist.");
        long who = l(r, "userId");
        int from = o.path("status").asInt(), to = (int) l(r, "orderStatus");
        boolean seller = who == o.path("chef_id").asLong(), customer = who == o.path("user_id").asLong();
        // The seller may move 1 to 2 or 6, 2 to 3, 3 to 4 and 4 to 7; the customer may only cancel
        // (5) from 1. Anything else, including another user or repeating the current status, is
        // refused, e.g. a customer cancelling at status 2 fails.
        boolean allowed = seller && (from == 1 && (to == 2 || to == 6) || from == 2 && to == 3 || from == 3 && to == 4 || from == 4 && to == 7)
                || customer && from == 1 && to == 5;
        require(allowed, "This order can no longer be changed.");
        if (to == 6) {
            require(!blank(s(r, "reject_message")), "Please enter the reason.");
            o.put("reject_message", trim(s(r, "reject_message")));
        }
        // Cancelling or rejecting returns the items to stock and takes them off the sold count of
        // the day the order was placed (the date part of created_at), not of today.
        if (to == 5 || to == 6)
            items(o).forEach(i -> {
                ObjectNode d = dishes.get(i.path("dish_id").asLong());
                d.put("quantity", d.path("quantity").asInt() + i.path("quantity").asInt());
                stockRow(d, -i.path("quantity").asInt(), o.path("created_at").asText().substring(0, 10));
            });
        o.put("status", to).put("modified_at", now());
        // Indexed by the new status, which is always 2 to 7 here because allowed admits no other.
        String[] text = {"", "", "The order has been accepted.", "The order is being packed.", "The order has been shipped.",
                "The order has been cancelled.", "The order has been rejected.", "The order has been delivered."};
        return ok(text[to]);
    }

    ObjectNode orderDetail(JsonNode r, boolean newPrice) {
        ObjectNode o = orders.get(l(r, "orderId"));
        long who = l(r, "userId");
        // Only the order's customer or seller may see it; anyone else gets the same message as for
        // a missing order.
        require(o != null && (o.path("user_id").asLong() == who || o.path("chef_id").asLong() == who), "This order does not exist.");
        ObjectNode j = orderJson(o, who);
        ArrayNode lines = M.createArrayNode();
        double net = 0;
        // Without newPrice the lines show the titles and prices stored when the order was placed;
        // with it the current ones, and products now deleted or hidden are dropped. Example:
        // stored price "10", current "12", quantity 2 give net 20 or 24.
        for (JsonNode i : (Iterable<JsonNode>) items(o)::iterator) {
            ObjectNode d = dishes.get(i.path("dish_id").asLong());
            if (newPrice && (d.path("is_delete").asInt() == 1 || d.path("status").asInt() != 1))
                continue;
            String price = newPrice ? d.path("price").asText() : i.path("price").asText();
            net += num(price) * i.path("quantity").asInt();
            lines.add(M.createObjectNode().put("id", d.path("id").asLong()).put("dish_id", d.path("id").asLong())
                    .put("chef_id", d.path("chef_id").asLong()).put("title", newPrice ? d.path("title").asText() : i.path("title").asText())
                    .put("price", price).put("quantity", i.path("quantity").asInt()).put("main_image", d.path("main_image").asText())
                    .put("modified_at", d.path("modified_at").asText()));
        }
        if (newPrice) {
            require(lines.size() > 0, "The products of this order are no longer available.");
            ObjectNode chef = users.get(o.path("chef_id").asLong());
            double fee = num(o.path("delivery_fee").asText());
            // The delivery fee is taken again from the seller's current list for the order's
            // emirate, keeping the stored fee if that emirate is no longer listed.
            if (o.path("delivery_method").asInt() == 2) {
                ArrayNode fees = fees(chef, o.path("emirate_id").asLong());
                fee = fees.size() > 0 ? num(fees.get(0).path("delivery_fee").asText()) : fee;
                double min = num(chef.path("min_order_amount").asText());
                j.put("min_order_amount", Double.isNaN(min) ? 0 : min).put("avg_delivery_time", chef.path("avg_delivery_time").asText());
            }
            j.put("net_price", money(net)).put("delivery_fee", money(fee)).put("total_price", money(net + fee));
        }
        return ok().put("message", "").<ObjectNode>set("Orders", M.createArrayNode().add(j)).set("Dish", lines);
    }

    // ---------------------------------------------------------------- addresses

    ObjectNode addressList(JsonNode r) {
        long userId = l(r, "userId");
        // Deleted addresses are hidden; an unknown user simply gets an empty list.
        return ok().set("Delivery_Address", copies(addresses.values().stream()
                .filter(a -> a.path("user_id").asLong() == userId && a.path("is_delete").asInt() == 0)));
    }

    ObjectNode addAddress(JsonNode r) {
        ObjectNode u = user(r, "userId");
        require(!blank(s(r, "address")), "Please select the address on the map.");
        double lat = num(s(r, "latitude")), lng = num(s(r, "longitude"));
        long id = next("address");
        // Missing coordinates are stored as 0 and address_type defaults to Home; is_default is
        // stored as given, and the user's other addresses are not changed.
        addresses.put(id, M.createObjectNode().put("id", id).put("user_id", u.path("id").asLong()).put("address", trim(s(r, "address")))
                .put("latitude", Double.isNaN(lat) ? 0 : lat).put("longitude", Double.isNaN(lng) ? 0 : lng)
                .put("address_info", nz(trim(s(r, "address_info")))).put("address_type", blank(s(r, "address_type")) ? "Home" : s(r, "address_type"))
                .put("postal_code", nz(s(r, "postal_code"))).put("city", nz(s(r, "city"))).put("state", nz(s(r, "state")))
                .put("country", nz(s(r, "country"))).put("is_default", (int) l(r, "is_default")).put("is_delete", 0)
                .put("created_at", now()).put("modified_at", now()));
        return ok("The address has been saved.");
    }

    ObjectNode deleteAddress(JsonNode r) {
        ObjectNode a = addresses.get(l(r, "addr_id"));
        // Soft delete; deleting the same address again fails.
        require(a != null && a.path("is_delete").asInt() == 0, "This address does not exist.");
        a.put("is_delete", 1).put("modified_at", now());
        return ok("The address has been deleted.");
    }

    // ---------------------------------------------------------------- chat

    ObjectNode chatMessages(JsonNode r) {
        long me = l(r, "user_id"), other = l(r, "receiver_id"), order = l(r, "orderId"), last = l(r, "last_chat_id");
        ArrayNode out = M.createArrayNode();
        // A conversation is the pair of users plus the order id (0 for none): messages in both
        // directions, below last_chat_id unless it is 0, newest first, 20 at a time.
        messages.values().stream().filter(m -> m.path("order_id").asLong() == order && (
                        m.path("sender_id").asLong() == me && m.path("receiver_id").asLong() == other
                                || m.path("sender_id").asLong() == other && m.path("receiver_id").asLong() == me))
                .filter(m -> last == 0 || m.path("id").asLong() < last)
                .sorted(Comparator.comparingLong((ObjectNode m) -> m.path("id").asLong()).reversed()).limit(CHAT_PAGE)
                .forEach(m -> out.add(chatJson(m, me)));
        // Marking as read runs after the page is built, so the unread counts in this reply still
        // include the messages just shown; every unread message from the partner about the order
        // is marked, not only this page.
        messages.values().stream().filter(m -> m.path("receiver_id").asLong() == me && m.path("sender_id").asLong() == other
                && m.path("order_id").asLong() == order).forEach(m -> m.put("is_read", 1));
        return ok().set("ChatMessages", out);
    }

    ObjectNode chatList(JsonNode r) {
        long me = l(r, "user_id");
        Map<String, ObjectNode> latest = new LinkedHashMap<>();
        // Sorted newest first, so putIfAbsent keeps the latest message per partner/order key, e.g.
        // "5/0" for user 5 with no order, and the map's insertion order lists conversations by
        // most recent message.
        messages.values().stream().filter(m -> m.path("sender_id").asLong() == me || m.path("receiver_id").asLong() == me)
                .sorted(Comparator.comparingLong((ObjectNode m) -> m.path("id").asLong()).reversed())
                .forEach(m -> latest.putIfAbsent(other(m, me) + "/" + m.path("order_id").asLong(), m));
        ArrayNode out = M.createArrayNode();
        latest.values().forEach(m -> out.add(chatJson(m, me)));
        return ok().set("ChatMessages", out);
    }

    /** Stores a socket message and returns it as a ChatModel. */
    synchronized ObjectNode sendMessage(long from, long to, long order, String text) {
        // Called directly, not through call(), so a failed check throws Fail to the caller instead
        // of giving a failed reply; both users must exist and differ, and order 0 means a message
        // without an order.
        require(users.containsKey(from) && users.containsKey(to) && from != to, "The receiver does not exist.");
        require(text != null && !text.trim().isEmpty(), "The message is empty.");
        require(order == 0 || orders.containsKey(order), "This order does not exist.");
        long id = next("message");
        // New messages start unread; the returned copy is built for the sender, so its unread
        // count is the sender's unread messages from the receiver.
        ObjectNode m = M.createObjectNode().put("id", id).put("order_id", order).put("sender_id", from).put("receiver_id", to)
                .put("message", text).put("is_read", 0).put("created_at", now()).put("modified_at", now()).put("is_delete", 0);
        messages.put(id, m);
        return chatJson(m, from);
    }

    ObjectNode chatJson(ObjectNode m, long viewer) {
        ObjectNode sender = users.get(m.path("sender_id").asLong()), receiver = users.get(m.path("receiver_id").asLong());
        ObjectNode o = orders.get(m.path("order_id").asLong());
        // A copy of the stored message plus names and pictures of both sides, empty for a missing
        // user, and the viewer's unread count for this partner and order.
        return m.deepCopy().put("sender_name", name(sender)).put("sender_pic", sender == null ? "" : sender.path("profile_image").asText())
                .put("receiver_name", name(receiver)).put("receiver_pic", receiver == null ? "" : receiver.path("profile_image").asText())
                .put("unread_msg_count", unread(viewer, other(m, viewer), m.path("order_id").asLong()))
                .put("order_number", o == null ? "" : o.path("order_number").asText());
    }

    /** Unread messages to a user, optionally only from one partner about one order. */
    int unread(long me, Long from, Long order) {
        // A null from or order drops that filter; GetUnreadMessageCount passes both as null to get
        // the total.
        return (int) messages.values().stream().filter(m -> m.path("receiver_id").asLong() == me && m.path("is_read").asInt() == 0
                && (from == null || m.path("sender_id").asLong() == from) && (order == null || m.path("order_id").asLong() == order)).count();
    }

    // ---------------------------------------------------------------- helpers: entities

    ObjectNode newUser(JsonNode r, int role, String email) {
        long id = next("user");
        String first = nz(trim(s(r, "firstname"))), last = nz(trim(s(r, "lastname")));
        // A seller without a storename gets the trimmed full name, e.g. first name A and empty
        // last name give "A"; customers get an empty store name.
        String store = role == 3 ? (blank(s(r, "storename")) ? (first + " " + last).trim() : trim(s(r, "storename"))) : "";
        double lat = num(s(r, "latitude")), lng = num(s(r, "longitude"));
        // is_verify starts at 1 for customers and 2 for sellers, who reach 1 through approve();
        // delivery_method and category_id start at 0, which stepsDone reads as not done.
        ObjectNode u = M.createObjectNode().put("id", id).put("role_id", role).put("first_name", first).put("last_name", last)
                .put("username", blank(s(r, "username")) ? (first + " " + last).trim() : s(r, "username")).put("user_desc", "")
                .put("email", email).put("facebook_id", "").put("profile_image", "").put("cover_image", "")
                .put("latitude", Double.isNaN(lat) ? 0 : lat).put("longitude", Double.isNaN(lng) ? 0 : lng)
                .put("phone_number", nz(trim(s(r, "phoneno")))).put("guid", UUID.randomUUID().toString())
                .put("created_at", now()).put("modified_at", now()).put("account_id", "").put("home_address", nz(s(r, "address")))
                .put("market_status", 1).put("rating", 0f).put("delivery_method", 0).put("category_id", 0)
                .put("min_order_amount", "0").put("avg_delivery_time", "").put("is_verify", role == 2 ? 1 : 2)
                .put("is_verify_email", 0).put("is_verify_phone", 0).put("verification_doc", "").put("store_name", store)
                .put("user_language", nz(s(r, "user_language")));
        // The image is saved under the new id, before the user is put in users.
        if (!blank(s(r, "profile_image")))
            u.put("profile_image", saveBase64(PROFILE_DIR, "user_" + id, s(r, "profile_image")));
        users.put(id, u);
        return u;
    }

    /** Seller approval has no admin screen: a seller is approved once the three sign-up steps are stored. */
    void approve(ObjectNode u) {
        // Never revokes: once 1, later changes to the steps keep the seller approved.
        if (u.path("is_verify").asInt() != 1 && stepsDone(u))
            u.put("is_verify", 1);
    }

    static boolean stepsDone(ObjectNode u) {
        return u.path("category_id").asLong() != 0 && u.path("delivery_method").asInt() != 0 && !blank(u.path("verification_doc").asText());
    }

    static boolean approved(ObjectNode u) {
        // Accepts null, so a lookup of a missing seller simply counts as not approved.
        return u != null && u.path("role_id").asInt() == 3 && u.path("is_verify").asInt() == 1;
    }

    /** Whether an approved seller offers the wanted method (0/3 = either) in the emirate (0 = any). */
    boolean serves(ObjectNode u, long emirate, int method) {
        // Example: a seller with method 3, pickup in emirate 1 and fees only for emirate 2 serves
        // emirate 1 only by pickup, emirate 2 only by delivery, and emirate 0 both ways.
        if (!approved(u))
            return false;
        int offered = u.path("delivery_method").asInt();
        JsonNode pickup = u.get("_pickup");
        boolean pickupOk = (offered == 1 || offered == 3) && pickup != null && pickup.isObject()
                && (emirate == 0 || pickup.path("emirate_id").asLong() == emirate);
        boolean deliveryOk = (offered == 2 || offered == 3) && fees(u, emirate).size() > 0;
        return method == 1 ? pickupOk : method == 2 ? deliveryOk : pickupOk || deliveryOk;
    }

    /** The seller's delivery emirates as EmirateModels (id = emirate id), only the given one unless 0. */
    ArrayNode fees(ObjectNode u, long emirate) {
        ArrayNode out = M.createArrayNode();
        // Reads the stored _fees list in saved order; a seller without one yields an empty array.
        for (JsonNode f : u.path("_fees"))
            if (emirate == 0 || f.path("emirate_id").asLong() == emirate)
                out.add(emirateFee(f.path("emirate_id").asLong(), f.path("delivery_fee").asText(), u));
        return out;
    }

    ObjectNode emirateFee(long emirateId, String fee, ObjectNode u) {
        ObjectNode e = emirate(emirateId);
        // A copy of the emirate node with emirate_id, the fee and the seller's id and method
        // added; an id not among the emirates gives a node holding only those keys, with id set to
        // the same emirate id.
        return (e == null ? M.createObjectNode().put("id", emirateId) : e.deepCopy()).put("emirate_id", emirateId).put("delivery_fee", fee)
                .put("user_id", u.path("id").asLong()).put("delivery_method", u.path("delivery_method").asInt());
    }

    ObjectNode emirate(long id) {
        return emirates.stream().filter(e -> e.path("id").asLong() == id).findFirst().orElse(null);
    }

    ObjectNode dishJson(ObjectNode d) {
        ObjectNode chef = users.get(d.path("chef_id").asLong());
        // The seller's store name, status and coordinates are added to the public copy, so the
        // product takes the seller's location.
        return pub(d).put("store_name", chef.path("store_name").asText()).put("market_status", chef.path("market_status").asInt())
                .put("latitude", chef.path("latitude").asDouble()).put("longitude", chef.path("longitude").asDouble());
    }

    void dishFields(ObjectNode d, JsonNode r) {
        String name = trim(s(r, "dish_name"));
        // Everything but digits and dots is dropped before parsing, e.g. "$1,250.50" becomes
        // 1250.50, stored by money() as "1250.5"; two dots leave unparseable text and the price is
        // refused.
        double price = num(nz(s(r, "dish_price")).replaceAll("[^0-9.]", ""));
        double qty = num(s(r, "dish_qty"));
        require(!blank(name), "Please enter the product name.");
        require(!Double.isNaN(price) && price > 0, "Please enter the price.");
        // Quantity 1 to 999; a fraction is cut by the cast, e.g. 2.7 stores 2.
        require(!Double.isNaN(qty) && qty >= 1 && qty <= 999, "Please enter a quantity from 1 to 999.");
        d.put("title", name).put("price", money(price)).put("quantity", (int) qty).put("description", nz(trim(s(r, "dish_desc"))))
                .put("modified_at", now());
    }

    /** Stores the uploaded files of the current call as the dish's media; the first image is the main image. */
    void addMedia(ObjectNode d) {
        for (Upload up : uploads) {
            // Empty parts are skipped and make no media entry.
            if (up.data().length == 0)
                continue;
            String ext = extension(up.filename(), up.contentType());
            // A part whose extension Server.isVideo does not accept, but whose bytes 4 to 7 read
            // ftyp, is stored as mp4.
            if (!Server.isVideo(ext) && up.data().length > 8 && new String(up.data(), 4, 4, java.nio.charset.StandardCharsets.ISO_8859_1).equals("ftyp"))
                ext = "mp4";
            int type = Server.isVideo(ext) ? 1 : 0;
            long id = next("media");
            // Files are named dish_<dish id>_<media id>.<ext>, e.g. dish_3_7.jpg; an image is also
            // stored unchanged as its own thumbnail.
            String name = "dish_" + d.path("id").asLong() + "_" + id + "." + ext;
            files.put((type == 1 ? VIDEO_DIR : DISH_DIR) + name, up.data());
            if (type == 0)
                files.put(THUMB_DIR + name, up.data());
            media.put(id, M.createObjectNode().put("id", id).put("dish_id", d.path("id").asLong()).put("media_type", type)
                    .put("media_name", name).put("status", 1).put("is_delete", 0).put("created_at", now()).put("modified_at", now()));
        }
        // main_image is the dish's first image in insertion order, or empty if it has only videos
        // or none.
        d.put("main_image", media.values().stream().filter(m -> m.path("dish_id").asLong() == d.path("id").asLong() && m.path("media_type").asInt() == 0)
                .map(m -> m.path("media_name").asText()).findFirst().orElse(""));
    }

    /** Updates the day's stock row of a dish: sold changes by the given amount, stock left is the current quantity. */
    void stockRow(ObjectNode d, int sold, String day) {
        // Today's row is found by the date prefix of created_at and made on first use. sold
        // changes on the row of the given day (today when day is null) and never drops below 0,
        // while today's _left always takes the current quantity. Example: 2 bought yesterday and
        // cancelled today lower yesterday's sold by 2 and raise today's _left by 2. If no row
        // exists for the given day, the sold change is dropped.
        String today = now().substring(0, 10);
        Predicate<ObjectNode> ofDish = s -> s.path("dish_id").asLong() == d.path("id").asLong();
        ObjectNode row = first(stock, s -> ofDish.test(s) && s.path("created_at").asText().startsWith(today));
        if (row == null) {
            row = M.createObjectNode().put("id", next("stock")).put("dish_id", d.path("id").asLong()).put("created_at", now()).put("sold", 0);
            stock.put(row.path("id").asLong(), row);
        }
        ObjectNode soldRow = day == null ? row : first(stock, s -> ofDish.test(s) && s.path("created_at").asText().startsWith(day));
        if (soldRow != null)
            soldRow.put("sold", Math.max(0, soldRow.path("sold").asInt() + sold));
        row.put("_left", d.path("quantity").asInt());
    }

    /** Recomputes the dish's and its seller's average rating from the given (non-skipped) reviews. */
    void rate(ObjectNode d) {
        long chef = d.path("chef_id").asLong();
        // Both averages skip ratings of 0; the seller's average covers the reviews of all their
        // products, deleted ones included.
        d.put("ratings", (float) avg(reviews.values().stream().filter(v -> v.path("dish_id").asLong() == d.path("id").asLong())));
        users.get(chef).put("rating", (float) avg(reviews.values().stream()
                .filter(v -> dishes.get(v.path("dish_id").asLong()).path("chef_id").asLong() == chef)));
    }

    static double avg(Stream<ObjectNode> rows) {
        // Example: ratings 4, 4, 5 and a skipped 0 average 4.333…, rounded to one decimal as 4.3;
        // no ratings give 0.
        double a = rows.mapToDouble(v -> v.path("rating_count").asDouble()).filter(x -> x > 0).average().orElse(0);
        return Math.round(a * 10) / 10.0;
    }

    /** An order delivered to the user holding the dish that the user has not rated yet (skips count as not rated). */
    Long reviewableOrder(long userId, long dishId) {
        // Orders are searched oldest first, so the lowest qualifying order id comes back, or null.
        return orders.values().stream().filter(o -> o.path("user_id").asLong() == userId && o.path("status").asInt() == 7
                        && items(o).anyMatch(i -> i.path("dish_id").asLong() == dishId)
                        && first(reviews, v -> v.path("order_id").asLong() == o.path("id").asLong() && v.path("user_id").asLong() == userId
                        && v.path("dish_id").asLong() == dishId && v.path("rating_count").asDouble() > 0) == null)
                .map(o -> o.path("id").asLong()).findFirst().orElse(null);
    }

    ObjectNode orderJson(ObjectNode o, long viewer) {
        ObjectNode chef = users.get(o.path("chef_id").asLong()), customer = users.get(o.path("user_id").asLong());
        // other is the viewer's counterpart: the customer when the seller views, otherwise the
        // seller.
        ObjectNode other = viewer == chef.path("id").asLong() ? customer : chef;
        JsonNode firstItem = o.path("_items").path(0);
        // username and is_verify_email always describe the customer; quantity is the total of all
        // lines, while dish_id and title come from the first line only.
        return pub(o).put("store_name", chef.path("store_name").asText()).put("username", name(customer))
                .put("first_name", other.path("first_name").asText()).put("last_name", other.path("last_name").asText())
                .put("email", other.path("email").asText()).put("user_desc", other.path("user_desc").asText())
                .put("profile_image", other.path("profile_image").asText()).put("main_image", other.path("profile_image").asText())
                .put("phone_number", other.path("phone_number").asText()).put("is_verify_email", customer.path("is_verify_email").asInt())
                .put("latitude", other.path("latitude").asDouble()).put("longitude", other.path("longitude").asDouble())
                .put("quantity", items(o).mapToInt(i -> i.path("quantity").asInt()).sum())
                .put("dish_id", firstItem.path("dish_id").asLong()).put("title", firstItem.path("title").asText())
                .put("unread_msg_count", unread(viewer, other.path("id").asLong(), o.path("id").asLong()));
    }

    static Stream<JsonNode> items(ObjectNode o) {
        // Copies _items into a list so it can be streamed; a missing _items gives an empty stream,
        // since path() returns a missing node that iterates over nothing.
        List<JsonNode> list = new ArrayList<>();
        o.path("_items").forEach(list::add);
        return list.stream();
    }

    static long other(ObjectNode m, long me) {
        return m.path("sender_id").asLong() == me ? m.path("receiver_id").asLong() : m.path("sender_id").asLong();
    }

    static String name(ObjectNode u) {
        if (u == null)
            return "";
        // Sellers show their store name when they have one, everyone else the trimmed full name.
        if (u.path("role_id").asInt() == 3 && !blank(u.path("store_name").asText()))
            return u.path("store_name").asText();
        return (u.path("first_name").asText() + " " + u.path("last_name").asText()).trim();
    }

    /**
     * These lookups throw Fail, ending the call with a failed reply, instead of returning null; a
     * missing key reads as id 0, which no entity has since ids start at 1.
     */
    ObjectNode user(JsonNode r, String key) {
        ObjectNode u = users.get(l(r, key));
        require(u != null, "This account does not exist.");
        return u;
    }

    ObjectNode seller(JsonNode r, String key) {
        ObjectNode u = user(r, key);
        require(u.path("role_id").asInt() == 3, "This account is not a seller account.");
        return u;
    }

    ObjectNode dish(long id) {
        ObjectNode d = dishes.get(id);
        // Deleted products are refused, but hidden ones (status 0) pass.
        require(d != null && d.path("is_delete").asInt() == 0, "This product is no longer available.");
        return d;
    }

    ObjectNode byEmail(String email) {
        return first(users, u -> u.path("email").asText().equalsIgnoreCase(email));
    }

    void checkToken(JsonNode r) {
        // Any token issued since the last reset passes; tokens are neither tied to a user nor used
        // up.
        require(tokens.contains(nz(s(r, "secret_key"))), "Your session has expired. Please try again.");
    }

    void mail(String to, String text) {
        // Nothing is sent: the text is stored in mails and printed to standard output.
        mails.put(to.toLowerCase(Locale.ROOT), text);
        System.out.println("[mail to " + to + "] " + text);
    }

    /** Decodes a base64 image (optionally a data: URL) into a served file; returns its name. */
    String saveBase64(String dir, String prefix, String base64) {
        byte[] data;
        try {
            // A data: URL loses everything up to its first comma; the MIME decoder skips line
            // breaks and other characters outside the base64 alphabet, and what it still cannot
            // decode becomes a failed reply.
            data = Base64.getMimeDecoder().decode(base64.substring(base64.startsWith("data:") ? base64.indexOf(',') + 1 : 0));
        } catch (IllegalArgumentException e) {
            throw new Fail("The image could not be read.");
        }
        require(data.length > 0, "The image could not be read.");
        // The name joins the prefix, the current milliseconds and a file counter, so two saves in
        // the same millisecond still differ; the extension comes from the type Server.sniff
        // reports for the bytes.
        String name = prefix + "_" + System.currentTimeMillis() + "_" + next("file") + "." + extension(null, Server.sniff(data));
        files.put(dir + name, data);
        return name;
    }

    static String extension(String filename, String contentType) {
        // "Photo.JPG" gives jpg; a name without a dot, or whose only dot is first, falls back to
        // the content type: ending png or gif, starting with video (mp4), else jpg.
        if (filename != null && filename.lastIndexOf('.') > 0)
            return filename.substring(filename.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = contentType == null ? "" : contentType;
        return type.endsWith("png") ? "png" : type.endsWith("gif") ? "gif" : type.startsWith("video") ? "mp4" : "jpg";
    }

    // ---------------------------------------------------------------- helpers: JSON

    long next(String kind) {
        // merge stores 1 for a new kind and adds 1 after that, returning the new value, so each
        // kind's ids run 1, 2, 3 and so on.
        return seq.merge(kind, 1L, Long::sum);
    }

    static ObjectNode ok() {
        return M.createObjectNode().put("status", "success");
    }

    static ObjectNode ok(String message) {
        return ok().put("message", message);
    }

    static ObjectNode fail(String message) {
        // The text is repeated under error_status.
        return M.createObjectNode().put("status", "failed").put("message", message).put("error_status", message);
    }

    static void require(boolean condition, String message) {
        if (!condition)
            throw new Fail(message);
    }

    /** A copy without the server-only ("_") keys. */
    static ObjectNode pub(ObjectNode node) {
        // Only top-level keys are checked, so a "_" key inside a nested node stays; the copy is
        // deep, so changing the reply never changes the stored entity.
        ObjectNode copy = node.deepCopy();
        List<String> hidden = new ArrayList<>();
        node.fieldNames().forEachRemaining(k -> { if (k.startsWith("_")) hidden.add(k); });
        copy.remove(hidden);
        return copy;
    }

    static ArrayNode copies(Stream<ObjectNode> nodes) {
        ArrayNode out = M.createArrayNode();
        nodes.forEach(n -> out.add(pub(n)));
        return out;
    }

    static Stream<ObjectNode> live(Stream<ObjectNode> dishes) {
        return dishes.filter(d -> d.path("is_delete").asInt() == 0);
    }

    static <T> List<T> page(List<T> list, long offset, boolean refresh) {
        // With 25 rows, offset 10 gives rows 10 to 19, offset 20 rows 20 to 24 and offset 30 none;
        // a refresh starts at 0 and returns max(offset, 10) rows, e.g. offset 20 gives rows 0 to
        // 19. Negative offsets count as 0.
        int from = refresh ? 0 : (int) Math.min(Math.max(offset, 0), list.size());
        int to = (int) Math.min(list.size(), refresh ? Math.max(offset, PAGE) : from + PAGE);
        return list.subList(from, to);
    }

    static ObjectNode first(Map<Long, ObjectNode> map, Predicate<ObjectNode> test) {
        return map.values().stream().filter(test).findFirst().orElse(null);
    }

    static boolean matches(String search, JsonNode... fields) {
        String needle = search.toLowerCase(Locale.ROOT);
        // A case-insensitive substring test; one matching field is enough.
        return Arrays.stream(fields).anyMatch(f -> f.asText().toLowerCase(Locale.ROOT).contains(needle));
    }

    /** Kilometres from the point to the user's location; unknown points sort last. */
    static double distance(double lat, double lng, ObjectNode u) {
        // A missing user, unparsed coordinates or a user at exactly 0,0 count as unknown and give
        // MAX_VALUE, which sorts last.
        if (Double.isNaN(lat) || Double.isNaN(lng) || u == null || u.path("latitude").asDouble() == 0 && u.path("longitude").asDouble() == 0)
            return Double.MAX_VALUE;
        double dLat = Math.toRadians(u.path("latitude").asDouble() - lat), dLng = Math.toRadians(u.path("longitude").asDouble() - lng);
        // The haversine formula on a sphere of radius 6371 km: the same point gives 0, one degree
        // of latitude about 111 km.
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(u.path("latitude").asDouble())) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String s(JsonNode r, String key) {
        // A missing key or JSON null gives null; any other node gives its text, so the number 5
        // reads as "5".
        JsonNode n = r.get(key);
        return n == null || n.isNull() ? null : n.asText();
    }

    static long l(JsonNode r, String key) {
        // "3.9" gives 3 and "-2.5" gives -2, since the cast cuts toward zero; missing or
        // non-numeric text gives 0.
        double v = num(s(r, key));
        return Double.isNaN(v) ? 0 : (long) v;
    }

    /** The number in a text, NaN if there is none. */
    static double num(String text) {
        try {
            // Surrounding spaces are trimmed first, e.g. " 12.5 " gives 12.5.
            return text == null ? Double.NaN : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    static String money(double v) {
        // Rounds half up to two decimals, then drops trailing zeros: 12.345 gives "12.35", 10.50
        // gives "10.5" and 10.0 gives "10".
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String trim(String s) {
        return s == null ? null : s.trim();
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    static String now() {
        // Current UTC time in the TS format.
        return TS.format(Instant.now());
    }
}
