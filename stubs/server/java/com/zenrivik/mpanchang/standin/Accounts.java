/*
 * Users are keyed by their email trimmed and lower-cased, so a sign-up differing only in case or
 * spaces finds the same account. Each login or sign-up issues a new random access token, valid one
 * hour, and a refresh token, valid thirty days. A refresh gives only a new access token and keeps
 * the same refresh token.
 */
package com.zenrivik.mpanchang.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the stand-in server (see StandInServer): accounts, tokens and profiles, kept in memory
 * for the life of the process. A wrong password, an unknown or expired access token are refused
 * with EC 401 and the app's unauthorised text; a dead refresh token answers EC 200 with AEC 8, which
 * makes the app log out. The AEC numbers are the ones the app's ErrorMessages shows.
 */
final class Accounts {

    /** The EM text the app compares with (AppConstants.unauthorisedAccess). */
    static final String UNAUTHORISED = "Unauthorized";
    static final int INVALID_CLIENT = 1, BAD_LOGIN = 2, TAKEN = 3, NO_ACCOUNT = 4, MISMATCH = 5, OLD_PASSWORD = 6, EXPIRED = 8;
    static final long ACCESS_SECONDS = 3600, REFRESH_SECONDS = 30L * 24 * 3600;

    static final class User {
        int id;
        String email, password, first = "", last = "";
        boolean local;
        JsonObject profile;
    }

    private static final class Token {
        final User user;
        final long expires;

        Token(User user, long seconds) {
            this.user = user;
            expires = System.currentTimeMillis() + seconds * 1000;
        }
    }

    private static final Map<String, User> USERS = new ConcurrentHashMap<>();
    private static final Map<String, Token> ACCESS = new ConcurrentHashMap<>(), REFRESH = new ConcurrentHashMap<>();
    private static final AtomicInteger IDS = new AtomicInteger(500);
    private static final SecureRandom RANDOM = new SecureRandom();

    private Accounts() {
    }

    /**
     * Each of the 24 random bytes becomes two lower-case hex digits, so every token is 48
     * characters long.
     */
    private static String newToken() {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private static boolean badClient(JsonObject b) {
        return !J.has(b, "ClientId") || !J.has(b, "ClientSecret");
    }

    private static User user(String email) {
        return email == null ? null : USERS.get(email.trim().toLowerCase(Locale.ROOT));
    }

    /** The user of a live access token given as "Bearer <token>", or null. */
    static User bearer(String authorization) {
        String token = authorization == null ? "" : authorization.replaceFirst("(?i)^Bearer\\s+", "").trim();
        Token t = ACCESS.get(token);
        return t != null && t.expires > System.currentTimeMillis() ? t.user : null;
    }

    /** RV of a fresh login: both tokens and who they belong to. */
    private static JsonObject session(User u, boolean newAccount) {
        String access = newToken(), refresh = newToken();
        ACCESS.put(access, new Token(u, ACCESS_SECONDS));
        REFRESH.put(refresh, new Token(u, REFRESH_SECONDS));
        long now = System.currentTimeMillis();
        JsonObject rv = J.o("AccessToken", access, "RefreshToken", refresh, "Client", "mobile", "EmailVerified", u.local,
                "ExpiresIn", (int) ACCESS_SECONDS, "Expiry", iso(now + ACCESS_SECONDS * 1000), "HasLocalAccount", u.local,
                "IssuedAt", iso(now), "RefreshExpiry", iso(now + REFRESH_SECONDS * 1000), "TokenType", "bearer",
                "UserId", u.id, "UserName", (u.first + " " + u.last).trim(), "Email", u.email, "IsNewAccount", newAccount);
        if (u.profile != null && J.has(u.profile, "BirthTime")) {
            rv.addProperty("Zodiac", zodiac(J.num(u.profile, "BirthTime", 0)));
        }
        return rv;
    }

    /** Western sun sign 0 (Aries) .. 11 (Pisces) of a birth moment given as a Julian day. */
    static int zodiac(double jd) {
        return (int) (Sky.tropical(1, jd) / 30);
    }

    /** The app reads BirthTime back as a Java Double, so it is kept as a number even when sent as text. */
    private static JsonObject birthTimeAsNumber(JsonObject profile) {
        if (J.has(profile, "BirthTime")) {
            profile.addProperty("BirthTime", J.num(profile, "BirthTime", 0));
        }
        return profile;
    }

    private static User create(String email, String first, String last, boolean local, JsonObject profile) {
        User u = new User();
        u.id = IDS.incrementAndGet();
        u.email = email.trim();
        u.first = first;
        u.last = last;
        u.local = local;
        // An empty UserProfile object is stored as no profile, so getProfile then answers null for
        // every profile field.
        u.profile = profile != null && profile.size() > 0 ? birthTimeAsNumber(profile) : null;
        USERS.put(u.email.toLowerCase(Locale.ROOT), u);
        return u;
    }

    // --- service methods ---

    static JsonObject register(JsonObject b) {
        String email = J.str(b, "Email", ""), password = J.str(b, "Password", "");
        if (badClient(b)) {
            return StandInServer.fail(400, "Invalid client", INVALID_CLIENT);
        }
        if (!email.contains("@") || password.isEmpty()) {
            return StandInServer.fail(400, "Email and password are required", BAD_LOGIN);
        }
        if (!password.equals(J.str(b, "ConfirmPassword", ""))) {
            return StandInServer.fail(400, "Passwords do not match", MISMATCH);
        }
        if (user(email) != null) {
            return StandInServer.fail(409, "Email already registered", TAKEN);
        }
        User u = create(email, J.str(b, "FirstName", ""), J.str(b, "LastName", ""), true, J.obj(b, "UserProfile"));
        u.password = password;
        return StandInServer.ok(session(u, true));
    }

    static JsonObject login(JsonObject b) {
        if (badClient(b)) {
            return StandInServer.fail(400, "Invalid client", INVALID_CLIENT);
        }
        User u = user(J.str(b, "Email", null));
        if (u == null || !u.local || !u.password.equals(J.str(b, "Password", ""))) {
            return StandInServer.fail(401, UNAUTHORISED, BAD_LOGIN);
        }
        return StandInServer.ok(session(u, false));
    }

    /**
     * Facebook or Google sign-in: the provider's token cannot be checked here, only required. The
     * account is the email, else the provider's user id, else (when the app could not read the
     * user's fields from the provider) the token itself.
     */
    static JsonObject external(JsonObject b) {
        JsonObject reply;
        if (badClient(b)) {
            reply = StandInServer.fail(400, "Invalid client", 0);
            reply.addProperty("AEM", INVALID_CLIENT);
            return reply;
        }
        if (!J.has(b, "ExternalAccessToken")) {
            reply = StandInServer.fail(401, UNAUTHORISED, 0);
            reply.addProperty("AEM", BAD_LOGIN);
            return reply;
        }
        String email = J.str(b, "Email", "");
        if (email.isEmpty()) {
            // With no Email, the key is made from Provider and the external id. For example,
            // Provider "Google" with ExternalUserId "123" is stored under "google:123", while
            // u.email keeps "Google:123".
            email = J.str(b, "Provider", "external") + ":" + (J.has(b, "ExternalUserId") ? J.str(b, "ExternalUserId", "") : J.str(b, "ExternalAccessToken", ""));
        }
        User u = user(email);
        boolean created = u == null;
        if (created) {
            u = create(email, J.str(b, "FirstName", ""), J.str(b, "LastName", ""), false, J.obj(b, "UserProfile"));
        }
        return StandInServer.ok(session(u, created));
    }

    static JsonObject refresh(JsonObject b) {
        if (badClient(b)) {
            return StandInServer.fail(400, "Invalid client", INVALID_CLIENT);
        }
        String refresh = J.str(b, "RefreshToken", "");
        Token t = REFRESH.get(refresh);
        if (t == null || t.expires < System.currentTimeMillis()) {
            REFRESH.remove(refresh);
            JsonObject reply = StandInServer.ok(null);
            reply.remove("RV");
            reply.addProperty("EM", "Refresh token expired");
            reply.addProperty("AEC", EXPIRED);
            return reply;
        }
        String access = newToken();
        ACCESS.put(access, new Token(t.user, ACCESS_SECONDS));
        return StandInServer.ok(J.o("AccessToken", access, "RefreshToken", refresh, "ExpiresIn", (int) ACCESS_SECONDS));
    }

    static JsonObject forgotPassword(JsonObject b) {
        if (badClient(b)) {
            return StandInServer.fail(400, "Invalid client", INVALID_CLIENT);
        }
        User u = user(J.str(b, "Email", null));
        if (u == null) {
            return StandInServer.fail(404, "No account with this email", NO_ACCOUNT);
        }
        return StandInServer.ok("A reset link would be sent to " + u.email);
    }

    static JsonObject changePassword(JsonObject b, String authorization) {
        User u = bearer(authorization);
        // A UserId sent in the body must equal the token owner's numeric id, compared as text.
        if (u == null || J.has(b, "UserId") && !J.str(b, "UserId", "").equals(String.valueOf(u.id))) {
            return StandInServer.fail(401, UNAUTHORISED, 0);
        }
        if (u.local && !u.password.equals(J.str(b, "OldPassword", ""))) {
            return StandInServer.fail(400, "Old password is not correct", OLD_PASSWORD);
        }
        String password = J.str(b, "NewPassword", "");
        if (password.isEmpty() || !password.equals(J.str(b, "ConfirmPassword", ""))) {
            return StandInServer.fail(400, "Passwords do not match", MISMATCH);
        }
        u.password = password;
        // External accounts start with local false and skip the old-password check. After a change
        // they become local, so login with this password works from then on.
        u.local = true;
        return StandInServer.ok(true);
    }

    static JsonObject getProfile(String authorization) {
        User u = bearer(authorization);
        if (u == null) {
            return StandInServer.fail(401, UNAUTHORISED, 0);
        }
        JsonObject p = u.profile == null ? new JsonObject() : u.profile;
        JsonObject rv = J.o("Id", u.email, "FirstName", u.first, "LastName", u.last);
        for (String key : new String[]{"SpouseName", "KidCount", "BirthGeoId", "BirthTime", "Gender", "MaritalStatus", "Concerns", "CurrentGeoId"}) {
            JsonElement v = p.get(key);
            rv.add(key, key.equals("BirthGeoId") && J.has(p, key) ? J.tree(J.str(p, key, "")) : J.tree(v));
        }
        rv.add("City", J.has(p, "BirthGeoId") ? J.tree(Places.byId(J.integer(p, "BirthGeoId", 0)).city) : J.tree(null));
        return StandInServer.ok(rv);
    }

    /** CreateMyProfile and UpdateMyProfile: the fields sent replace the stored ones. */
    static JsonObject saveProfile(JsonObject b, String authorization) {
        User u = bearer(authorization);
        if (u == null) {
            return StandInServer.fail(401, UNAUTHORISED, 0);
        }
        if (u.profile == null) {
            u.profile = new JsonObject();
        }
        for (Map.Entry<String, JsonElement> e : b.entrySet()) {
            u.profile.add(e.getKey(), e.getValue());
        }
        birthTimeAsNumber(u.profile);
        u.first = J.str(b, "FirstName", u.first);
        u.last = J.str(b, "LastName", u.last);
        JsonObject rv = u.profile.deepCopy();
        if (J.has(u.profile, "BirthTime")) {
            rv.addProperty("Zodiac", zodiac(J.num(u.profile, "BirthTime", 0)));
        }
        return StandInServer.ok(rv);
    }
}
