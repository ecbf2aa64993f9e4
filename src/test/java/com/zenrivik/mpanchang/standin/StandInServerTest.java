package com.zenrivik.mpanchang.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenrivik.mpanchang.model.monthPanchangPojo.CAL;
import com.zenrivik.mpanchang.model.monthPanchangPojo.MonthPanchangData;
import com.zenrivik.mpanchang.model.monthPanchangPojo.MonthPanchangResponse;
import com.zenrivik.mpanchang.util.AppConstants;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StandInServerTest {

    private static StandInServer server;
    private static String host;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
        host = "http://127.0.0.1:" + server.port() + "/";
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Sends the request the way the app's Volley requests do and returns the body. */
    private static String send(String path, String body, String bearer, boolean follow) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(host + path).openConnection();
        c.setInstanceFollowRedirects(follow);
        if (bearer != null) {
            c.setRequestProperty("Authorization", "Bearer " + bearer);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() == 302) {
            return c.getHeaderField("Location");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            for (int b; (b = in.read()) != -1; ) {
                out.write(b);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static JsonObject call(String method, String body, String bearer) throws Exception {
        return J.parse(send("service/" + method, body, bearer, true)).getAsJsonObject(method.split("/")[0] + "Result");
    }

    @Test
    public void accountsRefuseWrongPasswordAndTokensTheWayTheAppExpects() throws Exception {
        String client = "\"ClientId\":\"" + AppConstants.CLIENT_ID + "\",\"ClientSecret\":\"" + AppConstants.CLIENT_SECRET + "\"";
        String account = client + ",\"Email\":\"tester@example.org\",\"FirstName\":\"Test\",\"LastName\":\"User\"";
        assertEquals(200, call("RegisterWithEmail", "{" + account + ",\"Password\":\"pw\",\"ConfirmPassword\":\"pw\"}", null).get("EC").getAsInt());
        JsonObject again = call("RegisterWithEmail", "{" + account + ",\"Password\":\"pw\",\"ConfirmPassword\":\"pw\"}", null);
        assertEquals(3, again.get("AEC").getAsInt());

        JsonObject wrong = call("LoginWithEmail", "{" + client + ",\"Email\":\"tester@example.org\",\"Password\":\"nope\"}", null);
        assertEquals(401, wrong.get("EC").getAsInt());
        assertEquals(AppConstants.unauthorisedAccess, wrong.get("EM").getAsString());
        assertFalse(wrong.has("RV"));

        JsonObject rv = call("LoginWithEmail", "{" + client + ",\"Email\":\"tester@example.org\",\"Password\":\"pw\"}", null)
                .getAsJsonObject("RV");
        assertEquals("Test", call("GetMyProfile", null, rv.get("AccessToken").getAsString()).getAsJsonObject("RV").get("FirstName").getAsString());
        JsonObject refused = call("GetMyProfile", null, "not-a-token");
        assertEquals(401, refused.get("EC").getAsInt());
        assertEquals(AppConstants.unauthorisedAccess, refused.get("EM").getAsString());

        String refresh = "{" + client + ",\"RefreshToken\":\"" + rv.get("RefreshToken").getAsString() + "\",\"" + AppConstants.KEY_IP_ADDRESS + "\":\"\"}";
        String access = call("LoginWithRefreshToken", refresh, null).getAsJsonObject("RV").get("AccessToken").getAsString();
        assertEquals(200, call("GetMyProfile", null, access).get("EC").getAsInt());
        JsonObject dead = call("LoginWithRefreshToken", "{" + client + ",\"RefreshToken\":\"unknown\"}", null);
        assertEquals(200, dead.get("EC").getAsInt());
        assertEquals(8, dead.get("AEC").getAsInt());
    }

    @Test
    public void locationsAreSearchedByTheTypedTextAndByCoordinates() throws Exception {
        // The app appends the typed text to the path as it is, spaces included.
        JsonArray found = call("GetGeoLocations/new delhi", null, null).getAsJsonArray("RV");
        assertEquals(1, found.size());
        JsonObject delhi = found.get(0).getAsJsonObject();
        assertEquals("New Delhi", delhi.get("LO").getAsString());
        assertEquals(5.5, delhi.get("TZH").getAsDouble(), 0);
        assertEquals(0, call("GetGeoLocations/" + URLEncoder.encode("Zzyzx", "UTF-8"), null, null).getAsJsonArray("RV").size());

        JsonObject near = call("GetLocationFromLatLong/19.1/72.9", null, null);
        assertEquals("Mumbai", near.getAsJsonObject("RV").get("City").getAsString());
        assertTrue(call("GetLocationFromLatLong/0.0/-30.0", null, null).get("EC").getAsString().contains("100"));
        JsonObject geo = call("GetLocation", "{\"GeoId\":\"" + delhi.get("GID").getAsString() + "\",\"IPAdress\":\"\"}", null);
        assertEquals("Asia/Kolkata", geo.getAsJsonObject("RV").get("TimeZoneName").getAsString());
    }

    @Test
    public void monthPanchangCoversWholeWeeksAndParsesIntoTheAppModel() throws Exception {
        String body = send("service/GetMonthPanchangFromEphemeries",
                "{\"Month\":11,\"Year\":2024,\"GeoId\":1261481,\"IPAdress\":\"\",\"CalcMethod\":0,\"MonthId\":1}", null, true);
        MonthPanchangData data = new Gson().fromJson(body, MonthPanchangResponse.class).getMonthPanchangFromEphemeriesResult().getResult();
        assertEquals("Asia/Kolkata", data.getTimeZone());
        List<CAL> days = data.getDays();
        assertEquals(35, days.size());
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(days.get(0).getGregorianDate() / 10000 - 62135596800000L);
        assertEquals(Calendar.SUNDAY, c.get(Calendar.DAY_OF_WEEK));
        assertEquals(27, c.get(Calendar.DAY_OF_MONTH));
        CAL diwali = days.get(5);
        assertEquals(30, diwali.getTithi());
        assertEquals("Amavasya", diwali.getTithiName());
        assertEquals("Diwali", diwali.getFestivals().get(0).getFestivalName());
        for (CAL day : days) {
            assertEquals(day.getTithi() <= 15 ? "S" : "K", day.getPaksha());
        }
    }

    @Test
    public void cardPaymentAnswersUnpaidUnlessTheTestSetsIt() throws Exception {
        String redirect = URLEncoder.encode(host + "CCAvenueMobileApi/ccavResponseHandler", "UTF-8");
        for (String order : new String[]{"unpaid-order", "paid-order"}) {
            if (order.startsWith("paid")) {
                StandInServer.setPaymentStatus(order, "Success");
            }
            send("CCAvenueMobileApi/GetRSA", "access_code=AC&order_id=" + order, null, true);
            String location = send("transaction/initTrans", "order_id=" + order + "&redirect_url=" + redirect + "&enc_val=x", null, false);
            String page = send(location.substring(host.length()), null, null, true);
            assertTrue(page, page.contains("order_status=" + (order.startsWith("paid") ? "Success" : "Failure") + "<br>"));
        }
    }
}
