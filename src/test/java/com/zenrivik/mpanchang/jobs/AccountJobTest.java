/*
 * Drives the account screens end to end against the local test server. Each test launches the app,
 * taps through sign-up, sign-in, onboarding, profile or password screens, and checks the next
 * screen, the stored Preferences and what the service then holds. Helpers such as tap and back
 * return whatever activity a click started, so a test reads as a path through screens. register,
 * call and signedInWithProfile prepare accounts directly over HTTP, as another device would. The
 * default time zone is set to India before each test and restored after, since birth times are
 * converted to UT from local time.
 */
package com.zenrivik.mpanchang.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Status;
import com.zenrivik.mpanchang.AppDriver;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.BaseLoginActivity;
import com.zenrivik.mpanchang.activity.ChangePassActivity;
import com.zenrivik.mpanchang.activity.Home;
import com.zenrivik.mpanchang.activity.KundaliOverViewActivity;
import com.zenrivik.mpanchang.activity.KundliLocationActivity;
import com.zenrivik.mpanchang.activity.LoginActivity;
import com.zenrivik.mpanchang.activity.LoginActivityNew;
import com.zenrivik.mpanchang.activity.NotificationEnableActivity;
import com.zenrivik.mpanchang.activity.SignUpActivity;
import com.zenrivik.mpanchang.activity.UserProfileActivity;
import com.zenrivik.mpanchang.activity.ViewProfileActivity;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.ErrorMessages;
import com.zenrivik.mpanchang.util.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Scanner;
import java.util.TimeZone;

/** The account: sign-up, sign-in, skip, onboarding, profile, password, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

    /**
     * The zone in effect when the test instance is built, kept so restoreZone can put it back
     * after freshProcess changes the default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * Each test is a fresh install on a phone in India: the language store of an earlier test's
     * application goes.
     */
    @Before
    public void freshProcess() {
        // Clearing the cached store makes AppUtils build it again for this test's application
        // instead of keeping the previous one.
        AppUtils.settingsStore = null;
        // Asia/Kolkata is UTC+5:30 with no daylight saving, so entered birth times become UT by
        // subtracting 5.5 hours, which the Julian-day checks depend on.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    @After
    public void restoreZone() {
        // The default zone is JVM-wide, so it is put back to keep other test classes unaffected.
        TimeZone.setDefault(zone);
    }

    static Activity tap(Activity screen, int id) throws Exception {
        // Clicks the view, then follow returns the activity the click started, or the same screen
        // when none was started; refusal relies on that second case.
        screen.findViewById(id).performClick();
        return AppDriver.follow(screen);
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static Preferences prefs() {
        // Reads the same Preferences singleton the screens write to, so values they store are
        // visible here.
        return Preferences.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Back on a screen after the one it started has finished: it resumes. */
    static Activity back(Activity screen) throws Exception {
        // Calling onResume directly returns the test to a screen whose picker has finished, and
        // the screen then shows what the picker chose, such as the place name.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(screen);
        return AppDriver.follow(screen);
    }

    /** Picks the first row the birth-place search lists for the typed text. */
    static void pickCity(Activity picker, String typed) throws Exception {
        type(picker, R.id.fetch_loc, typed);
        // settle lets the search request finish and fill the list before a row is clicked.
        AppDriver.settle();
        ListView list = picker.findViewById(R.id.lication_list);
        // The row view is built through the adapter so that performItemClick gets a real view for
        // position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    /** A service call made as another device would, to set up an account. */
    static JSONObject call(String method, JSONObject body, String token) throws Exception {
        // The server is started here too, so the call works even before any screen has been
        // opened.
        AppDriver.startServer();
        HttpURLConnection c = (HttpURLConnection) new URL(AppConstants.serviceUrl + method).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // A null token sends no Authorization header, as registration and login need none.
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes Scanner return the whole body as one token; the reply wraps its
        // payload in a member named after the method plus Result.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next()).getJSONObject(method + "Result");
        }
    }

    static JSONObject register(String email, String password) throws Exception {
        // Registers with the app's client credentials and a fixed first and last name, and returns
        // the RV object whose tokens and user id signedInWithProfile stores.
        return call("RegisterWithEmail", new JSONObject().put("ClientId", AppConstants.CLIENT_ID)
                .put("ClientSecret", AppConstants.CLIENT_SECRET).put("FirstName", "Asha").put("LastName", "Rao")
                .put("Email", email).put("Password", password).put("ConfirmPassword", password), null).getJSONObject("RV");
    }

    @Test
    public void emailSignUpThenOnboardingCreatesTheProfile() throws Exception {
        Activity login = AppDriver.launch();
        Activity tabs = tap(login, R.id.continue_btn);
        assertEquals(BaseLoginActivity.class, tabs.getClass());
        type(tabs, R.id.reg_fname_edt, "Ravi");
        type(tabs, R.id.reg_lname_edt, "Kumar");
        type(tabs, R.id.reg_email_edt, "ravi@example.org");
        type(tabs, R.id.reg_pass_edt, "secret1");
        type(tabs, R.id.reg_cpass_edt, "secret1");
        // Registering on the email tab goes straight to onboarding and already sets the login
        // flag.
        Activity overview = tap(tabs, R.id.continue_register);
        assertEquals(KundaliOverViewActivity.class, overview.getClass());
        assertTrue(prefs().getBoolean("LOGIN_STAT"));

        type(overview, R.id.kprofile_dob_edt, "15-08-1990");
        type(overview, R.id.kprofile_time_edt, "06:30:00");
        Activity picker = tap(overview, R.id.kprofile_place_tv);
        assertEquals(KundliLocationActivity.class, picker.getClass());
        // pickCity finishes the picker; back then resumes the overview so that it shows the chosen
        // city.
        pickCity(picker, "Pune");
        assertTrue(picker.isFinishing());
        back(overview);
        assertEquals("Pune", text(overview, R.id.kprofile_place_tv));
        // The first continue submits date, time and place while staying on the overview: the input
        // layout hides and the chart appears, its first house numbered 5.
        tap(overview, R.id.continue_btn);
        assertEquals(View.GONE, overview.findViewById(R.id.remove_layout_dynamic).getVisibility());
        assertEquals("5", text(overview, R.id.first_house_num_tv));

        // The second continue moves on to the concerns screen.
        Activity concerns = tap(overview, R.id.continue_btn);
        assertEquals(NotificationEnableActivity.class, concerns.getClass());
        concerns.findViewById(R.id.finance_rl).performClick();
        concerns.findViewById(R.id.marriage_rl).performClick();
        // Advancing the main looper five seconds lets delayed work after the two choices run,
        // after which continue is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(concerns.findViewById(R.id.continue_btn).isEnabled());
        Activity home = tap(concerns, R.id.continue_btn);
        assertEquals(Home.class, home.getClass());
        // Once Home opens, the picked city and the profile-confirmed flag are in Preferences.
        assertEquals("Pune", prefs().getString("basic_city"));
        assertTrue(prefs().getBoolean("IS_PROFILE_CONFIRM"));
    }

    @Test
    public void firstLaunchOnboardingKeepsTheProfileUntilSignUp() throws Exception {
        // Swiping right on the welcome screen starts onboarding before any account exists.
        Activity overview = tap(AppDriver.launch(), R.id.swipe_right_tv);
        assertEquals(KundaliOverViewActivity.class, overview.getClass());
        type(overview, R.id.kprofile_dob_edt, "02-01-1985");
        type(overview, R.id.kprofile_time_edt, "22:15:00");
        ((Spinner) overview.findViewById(R.id.spinner_gender)).setSelection(1);
        // The picker is finished by pickCity and the overview is resumed by the next line, as in
        // the sign-up test.
        pickCity(tap(overview, R.id.kprofile_place_tv), "Chennai");
        back(overview);
        tap(overview, R.id.continue_btn);
        assertEquals(View.GONE, overview.findViewById(R.id.remove_layout_dynamic).getVisibility());
        Activity concerns = tap(overview, R.id.continue_btn);
        concerns.findViewById(R.id.health_rl).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // With no login, finishing onboarding returns to the welcome screen instead of Home, and
        // the profile is kept only in Preferences.
        Activity welcome = tap(concerns, R.id.continue_btn);
        assertEquals(LoginActivityNew.class, welcome.getClass());
        assertTrue(prefs().getBoolean("IS_PROFILE_CONFIRM"));
        assertEquals("02-01-1985", prefs().getString("PROFILE_DATE"));

        Activity tabs = tap(welcome, R.id.continue_btn);
        // The email screen opens on the sign-in tab here, so the sign-up tab is selected by hand
        // and settled before typing.
        assertEquals(1, ((TabLayout) tabs.findViewById(R.id.login_tabs)).getSelectedTabPosition());
        ((TabLayout) tabs.findViewById(R.id.login_tabs)).getTabAt(0).select();
        AppDriver.settle();
        type(tabs, R.id.reg_fname_edt, "Tara");
        type(tabs, R.id.reg_lname_edt, "Iyer");
        type(tabs, R.id.reg_email_edt, "tara@example.org");
        type(tabs, R.id.reg_pass_edt, "secret1");
        type(tabs, R.id.reg_cpass_edt, "secret1");
        // Signing up now sends the kept profile along, as the server's stored copy read below
        // shows.
        Activity home = tap(tabs, R.id.continue_register);
        assertEquals(Home.class, home.getClass());
        JSONObject saved = new JSONObject(readProfile(prefs().getString("PROFILE_ACCESS_TOKEN")));
        // The service holds what onboarding chose: spinner position 1 arrives as Gender 2 and the
        // health row as concern 4.
        assertEquals("1264527", saved.getString("BirthGeoId"));
        assertEquals(2, saved.getInt("Gender"));
        assertEquals(4, saved.getJSONArray("Concerns").getInt(0));
        // 22:15 in India on 2 January 1985 is 16:45 UT.
        assertEquals(2446067.5 + 16.75 / 24, saved.getDouble("BirthTime"), 1e-6);
    }

    static String readProfile(String token) throws Exception {
        // Reads the profile back with the user's bearer token; the request is a plain GET, the
        // default method.
        HttpURLConnection c = (HttpURLConnection) new URL(AppConstants.serviceUrl + "GetMyProfile").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next()).getJSONObject("GetMyProfileResult").getJSONObject("RV").toString();
        }
    }

    /** Opens the sign-in tab of the email screen reached from the welcome screen. */
    static Activity signInTab(Activity welcome) throws Exception {
        // Tab 1 is sign-in; settle lets the tab switch finish before fields are typed.
        Activity tabs = tap(welcome, R.id.continue_btn);
        ((TabLayout) tabs.findViewById(R.id.login_tabs)).getTabAt(1).select();
        AppDriver.settle();
        return tabs;
    }

    @Test
    public void emailSignInShowsTheUserAndLogoutReturnsToWelcome() throws Exception {
        // The account is created over the service first, so the screens only have to sign in.
        register("meera@example.org", "secret1");
        Activity tabs = signInTab(AppDriver.launch());
        type(tabs, R.id.login_email_edt, "meera@example.org");
        type(tabs, R.id.login_pass_edt, "secret1");
        Activity home = tap(tabs, R.id.continue_login);
        assertEquals(Home.class, home.getClass());
        // The drawer shows the name stored at registration.
        assertEquals("Asha Rao", text(home, R.id.nav_profile_username));
        assertEquals(home.getString(R.string.IDS_logout), text(home, R.id.home_logout_txt));

        Activity welcome = tap(home, R.id.logout_ll);
        assertEquals(LoginActivityNew.class, welcome.getClass());
        // Logout leaves the welcome screen running rather than finishing it.
        assertFalse(welcome.isFinishing());
        assertFalse(prefs().getBoolean("LOGIN_STAT"));
        // Logout stored IS_PROFILE_CONFIRM false: the next sign-in sends no birth profile.
        assertEquals(KundaliOverViewActivity.class, signInWithGoogle(welcome, "vijay@example.org").getClass());
    }

    /** Taps Google sign-in and hands back what the sign-in screen returns for the chosen account. */
    static Activity signInWithGoogle(Activity welcome, String email) throws Exception {
        // The sign-in start is recorded in the plain started list as well; draining it there keeps
        // follow from treating the sign-in screen as the next screen.
        welcome.findViewById(R.id.g_plus_overide_btn).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(welcome).getNextStartedActivityForResult();
        shadowOf(welcome).getNextStartedActivity();
        assertEquals(SignInHubActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // The account JSON carries an expiry an hour ahead in epoch seconds and an empty list of
        // granted scopes.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("id", "g-1001")
                .put("tokenId", "google-id-token").put("email", email).put("givenName", "Kiran")
                .put("familyName", "Shah").put("expirationTime", System.currentTimeMillis() / 1000 + 3600)
                .put("obfuscatedIdentifier", "g-1001").put("grantedScopes", new JSONArray()).toString());
        // The result carries the account and a success status under the extra names the sign-in
        // flow reads, and is delivered as RESULT_OK to the waiting screen.
        Intent result = new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(welcome).receiveResult(signIn.intent, Activity.RESULT_OK, result);
        return AppDriver.follow(welcome);
    }

    @Test
    public void googleSignInOfANewAccountOpensOnboarding() throws Exception {
        Activity next = signInWithGoogle(AppDriver.launch(), "kiran@example.org");
        assertEquals(KundaliOverViewActivity.class, next.getClass());
        assertEquals("Kiran Shah", prefs().getString("basic_username"));
        // login_type is stored as the string "3" after Google sign-in and "2" after Facebook
        // sign-in.
        assertEquals("3", prefs().getString("login_type"));
        assertTrue(prefs().getBoolean("LOGIN_STAT"));
    }

    @Test
    public void facebookSignInOfANewAccountOpensOnboarding() throws Exception {
        Activity welcome = AppDriver.launch();
        welcome.findViewById(R.id.fb_override_btn).performClick();
        // As with Google sign-in, the plain start record is drained so that follow sees only the
        // screen reached after the result.
        ShadowActivity.IntentForResult login = shadowOf(welcome).getNextStartedActivityForResult();
        shadowOf(welcome).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        // What the Facebook screen hands back: the login request it was given, with a token.
        Parcelable request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The token is issued now and valid for an hour; the application id comes from the SDK so
        // that it matches the login request.
        AccessToken token = new AccessToken("fb-access-token", FacebookSdk.getApplicationId(), "fb-2002",
                Collections.singleton("public_profile"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600000), new Date(), null);
        // createTokenResult is reached by reflection on LoginClient.Result and made accessible,
        // then invoked statically with the original request and the token.
        Method success = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        success.setAccessible(true);
        Intent result = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) success.invoke(null, request, token));
        shadowOf(welcome).receiveResult(login.intent, Activity.RESULT_OK, result);
        Activity next = AppDriver.follow(welcome);
        assertEquals(KundaliOverViewActivity.class, next.getClass());
        // The Facebook access token itself is stored as PROFILE_TOKEN.
        assertEquals("fb-access-token", prefs().getString("PROFILE_TOKEN"));
        assertEquals("2", prefs().getString("login_type"));
        assertTrue(prefs().getBoolean("LOGIN_STAT"));
    }

    /** A user whose stored session the service no longer knows opens My account. */
    static Activity expiredSessionLanding() throws Exception {
        // These Preferences look like an earlier email sign-in whose tokens the service rejects;
        // login_type is stored as an int here.
        prefs().putBoolean("LOGIN_STAT", true);
        prefs().putInt("login_type", 1);
        prefs().putString("PROFILE_ACCESS_TOKEN", "expired");
        prefs().putString("PROFILE_REFRESH_TOKEN", "expired");
        return tap(AppDriver.launch(), R.id.myaccount_ll);
    }

    @Test
    public void expiredSessionLandsOnTheLegacyLoginWhichSignsIn() throws Exception {
        register("usha@example.org", "secret1");
        Activity login = expiredSessionLanding();
        // The rejected session clears the login flag and lands on the older login screen.
        assertEquals(LoginActivity.class, login.getClass());
        assertFalse(prefs().getBoolean("LOGIN_STAT"));
        type(login, R.id.login_email_edt, "usha@example.org");
        type(login, R.id.login_pass_edt, "wrong-password");
        assertEquals(LoginActivity.class, tap(login, R.id.continue_btn).getClass());
        // The wrong password keeps the login screen and shows the message for ErrorMessages code
        // 2.
        assertEquals(ErrorMessages.getErrorMessage(2, login), ShadowToast.getTextOfLatestToast());
        // The email is kept for the next visit; the password is not.
        assertNull(prefs().getString("login_pass"));
        type(login, R.id.login_pass_edt, "secret1");
        Activity home = tap(login, R.id.continue_btn);
        assertEquals(Home.class, home.getClass());
        assertEquals(home.getString(R.string.IDS_login_confirm), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean("LOGIN_STAT"));
    }

    @Test
    public void googleSignInOnTheLegacyLoginOpensHome() throws Exception {
        // From the legacy login, Google sign-in goes to Home, whereas from the welcome screen the
        // same account opened onboarding.
        Activity home = signInWithGoogle(expiredSessionLanding(), "kiran@example.org");
        assertEquals(Home.class, home.getClass());
        assertTrue(prefs().getBoolean("LOGIN_STAT"));
    }

    @Test
    public void legacySignUpThenProfileCreation() throws Exception {
        Activity signUp = tap(expiredSessionLanding(), R.id.new_user_tv);
        assertEquals(SignUpActivity.class, signUp.getClass());
        type(signUp, R.id.first_name_edt, "Neel");
        type(signUp, R.id.last_name_edt, "Joshi");
        type(signUp, R.id.login_email_edt, "neel@example.org");
        type(signUp, R.id.login_pass_edt, "secret1");
        type(signUp, R.id.login_cpass_edt, "secret2");
        // A confirmation that differs from the password keeps the sign-up screen.
        assertEquals(SignUpActivity.class, tap(signUp, R.id.continue_btn).getClass());
        // a confirmation that differs only in case is refused before anything is sent
        type(signUp, R.id.login_cpass_edt, "SECRET1");
        assertEquals(SignUpActivity.class, tap(signUp, R.id.continue_btn).getClass());
        // Zero RegisterWithEmail requests show that both refusals happened on the device.
        assertEquals(0, PanchangJobsTest.calls("RegisterWithEmail"));
        type(signUp, R.id.login_cpass_edt, "secret1");
        Activity profile = tap(signUp, R.id.continue_btn);
        // A matching confirmation registers and opens profile creation.
        assertEquals(UserProfileActivity.class, profile.getClass());

        // Kids, marital status and place are filled in before saving; the other fields keep what
        // sign-up put there.
        type(profile, R.id.profile_kids_edt, "2");
        ((Spinner) profile.findViewById(R.id.spinner_marital_status)).setSelection(1);
        pickCity(tap(profile, R.id.profile_place_tv), "Mumbai");
        back(profile);
        assertEquals("Mumbai", text(profile, R.id.profile_place_tv));
        Activity home = tap(profile, R.id.profile_continue_btn);
        assertEquals(Home.class, home.getClass());
        // Saving the new profile shows the create-profile toast and opens Home.
        assertEquals(home.getString(R.string.IDS_create_profile), ShadowToast.getTextOfLatestToast());
        assertEquals("Mumbai", prefs().getString("basic_city"));
        assertTrue(prefs().getBoolean("LOGIN_STAT"));
    }

    /** A signed-in user whose profile the service holds, as sign-in would have left the settings. */
    static void signedInWithProfile(String email) throws Exception {
        // Registers, then creates the profile over the service with that account's access token,
        // before any screen is opened.
        JSONObject session = register(email, "secret1");
        // 15-08-1990 06:30 in India is 01:00 UT: Julian day 2448118.5 + 1/24.
        call("CreateMyProfile", new JSONObject().put("BirthTime", 2448118.5 + 1 / 24.0).put("Gender", 2)
                .put("BirthGeoId", "1259229").put("MaritalStatus", 1).put("Concerns", new JSONArray().put(2).put(6)),
                session.getString("AccessToken"));
        // The Preferences are then written as a completed email sign-in would leave them,
        // including the stored password.
        prefs().putBoolean("LOGIN_STAT", true);
        prefs().putInt("login_type", 1);
        prefs().putString("PROFILE_ACCESS_TOKEN", session.getString("AccessToken"));
        prefs().putString("PROFILE_REFRESH_TOKEN", session.getString("RefreshToken"));
        prefs().putString("PROFILE_LOGIN_USER_ID", session.getString("UserId"));
        prefs().putBoolean("PROFILE_HAS_LOCAL_ACC", true);
        prefs().putString("login_pass", "secret1");
    }

    @Test
    public void myAccountShowsTheProfileAndEditingUpdatesIt() throws Exception {
        signedInWithProfile("gita@example.org");
        Activity view = tap(AppDriver.launch(), R.id.myaccount_ll);
        assertEquals(ViewProfileActivity.class, view.getClass());
        assertEquals("Asha Rao", text(view, R.id.vp_userName_tv));
        assertEquals(view.getString(R.string.IDS_female), text(view, R.id.vp_gender_tv));
        assertEquals(view.getString(R.string.IDS_single), text(view, R.id.vp_marital_tv));
        assertEquals("Pune,India", text(view, R.id.vp_location_tv));
        // The stored Julian day is shown back in India local time, 06:30, in the screen's date
        // format.
        assertEquals("15-Aug-1990 06:30", text(view, R.id.vf_time_tv));
        assertTrue(((CheckBox) view.findViewById(R.id.finance_chk)).isChecked());

        Activity edit = tap(view, R.id.edit_icon_img);
        assertEquals(UserProfileActivity.class, edit.getClass());
        assertEquals("Asha", text(edit, R.id.profile_fname_edt));
        ((Spinner) edit.findViewById(R.id.spinner_marital_status)).setSelection(1);
        type(edit, R.id.profile_spouse_edt, "Dev");
        Activity picker = tap(edit, R.id.profile_place_tv);
        ((TabLayout) picker.findViewById(R.id.location_kundli_tabs)).getTabAt(1).select();
        AppDriver.settle();
        // On the custom-coordinates tab, degrees and minutes of latitude and longitude are typed
        // into separate fields.
        type(picker, R.id.et_klat1, "19");
        type(picker, R.id.et_klat2, "4");
        type(picker, R.id.et_klon1, "72");
        type(picker, R.id.et_klon2, "52");
        // After settling, the time zone field is filled from the coordinates as 5.5.
        AppDriver.settle();
        assertEquals("5.5", text(picker, R.id.ed_ktimezone));
        tap(picker, R.id.custom_city_submit_btn);
        assertTrue(picker.isFinishing());
        // After the custom point is submitted, the place field shows Mumbai.
        back(edit);
        assertEquals("Mumbai", text(edit, R.id.profile_place_tv));
        // Saving returns to the profile view, which shows the new marital status, spouse and
        // place.
        Activity updated = tap(edit, R.id.profile_continue_btn);
        assertEquals(ViewProfileActivity.class, updated.getClass());
        assertEquals(updated.getString(R.string.IDS_married), text(updated, R.id.vp_marital_tv));
        assertEquals("Dev", text(updated, R.id.vp_spouse_tv));
        assertEquals("Mumbai,India", text(updated, R.id.vp_location_tv));
    }

    @Test
    public void changingThePasswordLogsOut() throws Exception {
        signedInWithProfile("hema@example.org");
        Activity change = tap(tap(AppDriver.launch(), R.id.myaccount_ll), R.id.change_pass_img);
        assertEquals(ChangePassActivity.class, change.getClass());
        type(change, R.id.old_pass_edt, "not-it");
        type(change, R.id.new_pass_edt, "secret9");
        type(change, R.id.confirm_pass_edt, "secret9");
        // A wrong old password keeps the screen and shows the message for ErrorMessages code 6.
        assertEquals(ChangePassActivity.class, tap(change, R.id.change_pass_continue_btn).getClass());
        assertEquals(ErrorMessages.getErrorMessage(6, change), ShadowToast.getTextOfLatestToast());
        type(change, R.id.old_pass_edt, "secret1");
        // With the right old password the change succeeds and the user is logged out to the
        // welcome screen.
        Activity welcome = tap(change, R.id.change_pass_continue_btn);
        assertEquals(LoginActivityNew.class, welcome.getClass());
        assertFalse(welcome.isFinishing());
        assertFalse(prefs().getBoolean("LOGIN_STAT"));
        // Logging in over the service with the new password returns EC 200, so the change reached
        // the server.
        assertEquals(200, call("LoginWithEmail", new JSONObject().put("ClientId", AppConstants.CLIENT_ID)
                .put("ClientSecret", AppConstants.CLIENT_SECRET).put("Email", "hema@example.org").put("Password", "secret9"), null).getInt("EC"));
    }

    /** Taps the button and returns the message the screen then shows (snackbar or toast). */
    static String refusal(Activity screen, int button) throws Exception {
        // Resetting toasts means any toast text read below can only come from this tap.
        ShadowToast.reset();
        // An earlier snackbar has timed out by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A refused form starts no new screen, so tap must return the same activity.
        assertEquals(screen, tap(screen, button));
        // The view tree is searched for a shown snackbar text; if there is none, the latest toast
        // is used.
        TextView bar = lastSnackbar(screen.getWindow().getDecorView(), null);
        return bar != null ? bar.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    static TextView lastSnackbar(View view, TextView found) {
        // Depth-first walk in child order; each match replaces the earlier one, so the last shown
        // snackbar text in tree order is returned.
        if (view.getId() == android.support.design.R.id.snackbar_text && view.isShown()) {
            found = (TextView) view;
        }
        // The instanceof test in the loop condition stops the loop at views that are not groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = lastSnackbar(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    @Test
    public void emailFormsRefuseWhatTheyCheck() throws Exception {
        register("taken@example.org", "secret1");
        Activity tabs = tap(AppDriver.launch(), R.id.continue_btn);
        // Each step fixes one field and leaves the next one wrong, so the messages come in the
        // order the form checks them: first name, email format, password length, match, then the
        // service's reply.
        assertEquals(tabs.getString(R.string.IDS_signup_fname), refusal(tabs, R.id.continue_register));
        type(tabs, R.id.reg_fname_edt, "Om");
        type(tabs, R.id.reg_lname_edt, "Das");
        type(tabs, R.id.reg_email_edt, "om.example.org");
        assertEquals(tabs.getString(R.string.IDS_enter_valid_email_address), refusal(tabs, R.id.continue_register));
        type(tabs, R.id.reg_email_edt, "taken@example.org");
        type(tabs, R.id.reg_pass_edt, "abc");
        assertEquals(tabs.getString(R.string.IDS_pass_lenght), refusal(tabs, R.id.continue_register));
        type(tabs, R.id.reg_pass_edt, "secret1");
        type(tabs, R.id.reg_cpass_edt, "secret2");
        assertEquals(tabs.getString(R.string.IDS_pass_dont_match), refusal(tabs, R.id.continue_register));
        type(tabs, R.id.reg_cpass_edt, "secret1");
        // Only this last step reaches the service, and its reply for the existing address shows
        // the message for ErrorMessages code 3.
        assertEquals(ErrorMessages.getErrorMessage(3, tabs), refusal(tabs, R.id.continue_register));

        ((TabLayout) tabs.findViewById(R.id.login_tabs)).getTabAt(1).select();
        AppDriver.settle();
        type(tabs, R.id.login_email_edt, "taken@example.org");
        type(tabs, R.id.login_pass_edt, "secret2");
        assertEquals(ErrorMessages.getErrorMessage(2, tabs), refusal(tabs, R.id.continue_login));
        assertFalse(prefs().getBoolean("LOGIN_STAT"));
    }

    @Test
    public void skipOpensHomeWithoutAccount() throws Exception {
        Activity welcome = AppDriver.launch();
        // Idling one second lets pending main-thread work on the welcome screen run before skip is
        // tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity home = tap(welcome, R.id.skip_tv);
        assertEquals(Home.class, home.getClass());
        // Without an account, My account is hidden and the logout row offers login instead.
        assertEquals(View.GONE, home.findViewById(R.id.myaccount_ll).getVisibility());
        assertEquals(home.getString(R.string.IDS_login_one), text(home, R.id.home_logout_txt));
        // The drawer's login row leads back to the welcome screen, which stays.
        Activity again = tap(home, R.id.logout_ll);
        assertEquals(LoginActivityNew.class, again.getClass());
        assertFalse(again.isFinishing());
    }

    @Test
    public void forgotPasswordAsksTheServiceForAResetMail() throws Exception {
        register("lata@example.org", "secret1");
        Activity forgot = tap(signInTab(AppDriver.launch()), R.id.forgot_txt);
        // An address the service does not know shows the message for ErrorMessages code 4, and the
        // screen stays open.
        type(forgot, R.id.forgot_pass_email, "nobody@example.org");
        tap(forgot, R.id.send_btn);
        assertEquals(ErrorMessages.getErrorMessage(4, forgot), ShadowToast.getTextOfLatestToast());
        assertFalse(forgot.isFinishing());
        type(forgot, R.id.forgot_pass_email, "lata@example.org");
        tap(forgot, R.id.send_btn);
        // A registered address shows the confirmation toast and the screen finishes.
        assertEquals("Please check your email to reset your password.", ShadowToast.getTextOfLatestToast());
        assertTrue(forgot.isFinishing());
    }
}
