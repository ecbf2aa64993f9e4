package com.zenrivik.mpanchang.util;

/**
 * Shared constants: service and content addresses, the JSON keys of the service requests and
 * replies, and the Volley retry settings. The addresses are settings: they all start at
 * {@link #HOST}, a server on this machine, and every address field can be changed at run time
 * (for example by a test or a settings screen). Several names hold the same value because the
 * screens were written against two naming schemes.
 */
public final class AppConstants {

    private AppConstants() {
    }

    /** Host of the service and of the static content. */
    public static String HOST = "http://127.0.0.1:8089/";

    // Service base: an endpoint name such as "GetMyProfile" is appended. The four names are one
    // address.
    public static String serviceUrl = HOST + "service/";
    public static String BASE_URL = serviceUrl;
    public static String SERVICE_URL = serviceUrl;
    public static String baseUrl = serviceUrl;

    // Static content.
    public static String festivalImageUrl = HOST + "content/festival/";
    public static String lyricsUrl = HOST + "content/lyrics/";
    public static String faqUrl = HOST + "content/faq/en.html";
    public static String hindiFaqUrl = HOST + "content/faq/hi.html";
    public static String websiteUrl = HOST;
    /** Price list (product catalog) JSON. */
    public static String priceListUrl = HOST + "content/kundali_price_list_v_4.json";
    /** App video link; MPancDetailActivity replaces it with the configured one. */
    public static String defaultValue = HOST + "content/app_video.html";
    /** App video link used when no configured one is known. */
    public static String appVideoUrl = HOST + "content/app_video.html";
    /** Payment gateway page that takes the encrypted order (WebViewActivity). */
    public static String paymentUrl = HOST + "transaction/initTrans";
    /** Order status lookup of the web checkout; the checkout id is appended. */
    public static String checkoutOrderUrl = HOST + "api/1.0/order?checkout_id=";
    /** App store page; "store/apps/details?id=..." is appended. */
    public static String storeUrl = HOST;

    // Client credentials and the billing key: placeholders, the real values are not known.
    public static final String appName = "YOUR_CLIENT_ID";
    public static final String secretKey = "YOUR_CLIENT_SECRET";
    public static final String CLIENT_ID = appName;
    public static final String CLIENT_SECRET = secretKey;
    public static final String loginTypeValue = appName;
    public static final String publicKey = "YOUR_PUBLIC_KEY";

    // Reply envelope: {"<Method>Result": {EC, EM, AEC, ISEX, RV}}.
    public static final String ecTag = "EC";
    public static final String KEY_STATUS_CODE = ecTag;
    public static final String emailTag = "EM";
    public static final String KEY_MESSAGE = emailTag;
    public static final String stateTag = emailTag;
    public static final String accessErrorTag = "AEC";
    public static final String KEY_ERROR_CODE = accessErrorTag;
    public static final String returnValueTag = "RV";
    public static final String KEY_RESULT = returnValueTag;
    /** EM text that comes with EC 401 when the access token is no longer accepted. */
    public static final String unauthorisedAccess = "Unauthorized";
    public static final String MSG_TOKEN_EXPIRED = unauthorisedAccess;

    // Request and reply keys.
    public static final String clientIdKey = "ClientId";
    public static final String appNameKey = clientIdKey;
    public static final String loginTypeKey = clientIdKey;
    public static final String KEY_CLIENT_ID = clientIdKey;
    public static final String clientSecretKey = "ClientSecret";
    public static final String KEY_CLIENT_SECRET = clientSecretKey;
    public static final String refreshTokenKey = "RefreshToken";
    public static final String KEY_REFRESH_TOKEN = refreshTokenKey;
    public static final String accessTokenKey = "AccessToken";
    public static final String KEY_ACCESS_TOKEN = accessTokenKey;
    /** The fourth, empty field of the refresh request; the service spells it this way. */
    public static final String KEY_IP_ADDRESS = "IPAdress";
    public static final String blankFieldKey = KEY_IP_ADDRESS;
    public static final String emptyValueKey = KEY_IP_ADDRESS;
    public static final String extraParamKey = KEY_IP_ADDRESS;
    public static final String refreshExtraKey = KEY_IP_ADDRESS;
    public static final String socialTokenKey = KEY_IP_ADDRESS;
    public static final String emailKey = "Email";
    public static final String passwordKey = "Password";
    public static final String confirmPasswordKey = "ConfirmPassword";
    public static final String oldPasswordKey = "OldPassword";
    public static final String newPasswordKey = "NewPassword";
    public static final String firstNameKey = "FirstName";
    public static final String lastNameKey = "LastName";
    public static final String userIdKey = "UserId";
    public static final String userNameKey = "UserName";
    public static final String hasLocalAccountKey = "HasLocalAccount";
    public static final String isNewAccountKey = "IsNewAccount";
    public static final String userProfileKey = "UserProfile";
    public static final String birthGeoIdKey = "BirthGeoId";
    public static final String KEY_GEO_ID = birthGeoIdKey;
    public static final String birthTimeKey = "BirthTime";
    public static final String concernsKey = "Concerns";
    public static final String currentGeoIdKey = "CurrentGeoId";
    public static final String genderKey = "Gender";
    public static final String KEY_GENDER = genderKey;
    public static final String maritalStatusKey = "MaritalStatus";
    public static final String KEY_CITY = "City";

    // Volley retry policy.
    public static final int timeoutMillis = 60000;
    public static final int REQUEST_TIMEOUT = timeoutMillis;
    public static final int maxRetries = 3;
    public static final int MAX_RETRIES = maxRetries;
    public static final float backoffMultiplier = 0f;
    public static final float BACKOFF_MULTIPLIER = backoffMultiplier;

    /** Debug logging switch read by AppUtils.logIfEnabled. */
    public static final boolean isEnabled = false;
}
