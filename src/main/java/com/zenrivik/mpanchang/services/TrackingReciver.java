/*
 * Handles a broadcast that carries a "referrer" extra. An AsyncTask reports the referrer in the
 * background to the tracking endpoint on AppConstants.HOST. The report includes the utm_source
 * taken from the referrer, the ANDROID_ID, SDK level, brand, model and display language. The task
 * then saves the referrer under "REFER_URL". Back on the main thread, a task delayed by one minute
 * sets the "APP_OPENED" preference to true. The receiver's context field is shared by onReceive,
 * the background work and the delayed task.
 */
package com.zenrivik.mpanchang.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.Preferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class TrackingReciver extends BroadcastReceiver {
   Context context;
   String tag ="TrackingReciver";
   @Override
   public void onReceive(Context context, Intent intent) {
      // Stored so the background task can still reach the content resolver and preferences after
      // onReceive returns.
      this.context = context;
      if(intent != null) {
         try {
            String referrer = intent.getStringExtra("referrer");

            // Without a referrer extra, nothing is sent or saved.
            if(referrer!= null)
            new ReferrerTrackingTask().execute(new String[]{referrer});
         }catch (Exception e){
            e.printStackTrace();
         }
      }
   }

   /**
    * Declared as a raw AsyncTask, so doInBackground receives Object[] and onPostExecute receives
    * Object, and both cast to String types.
    */
   private class ReferrerTrackingTask  extends AsyncTask {



      /**
       * GETs the tracking URL and reads the body only for HTTP 200; any other status returns null.
       * REFER_URL is saved after the request whatever its status, but not when an earlier
       * exception, such as a failed connection, skips the rest of the block.
       */
      protected String trackReferrer(String... params) {
         String response = null;
         try {
            String language = "";
            try{
               // Language name as shown in the device locale, for example "English"; it stays
               // empty if the lookup fails.
               language = Locale.getDefault().getDisplayLanguage();
            }catch (Exception e){
               e.printStackTrace();
            }

            String uts = "";
            try {
               // A bare referrer such as "utm_source=abc&x=1" has no '?', so getQueryParameter
               // returns null and extractUtmSource scans the text instead.
               uts = Uri.parse(params[0]+"").getQueryParameter("utm_source");
               if(uts==null || uts.length() ==0){
                  uts = extractUtmSource(params[0]+"");
               }
            }catch (Exception e){
               e.printStackTrace();
            }
            // A null result here becomes the text "null" through the + "" in the ID parameter
            // below.
            String deviceId = Settings.Secure.getString(TrackingReciver.this.context.getContentResolver(),  Settings.Secure.ANDROID_ID);




            // utm_source, lpid, pxl, utm_campaign and VERSION are fixed. The extracted source goes
            // in utm_publisher and the whole referrer in referUrl. appendQueryParameter
            // percent-encodes each value.
            Uri uri = Uri.parse(AppConstants.HOST + "IOSTracking/IosInstaller?")
                    .buildUpon()
                    .appendQueryParameter("utm_source", "mpnand")
                    .appendQueryParameter("lpid", "0")
                    .appendQueryParameter("utm_publisher", uts + "")
                    .appendQueryParameter("pxl", "MPN2508_MPN2450_MPN1300")
                    .appendQueryParameter("utm_campaign", "mpnand")
                    .appendQueryParameter("referUrl", params[0] + "")
                    .appendQueryParameter("ID", deviceId + "")
                    .appendQueryParameter("OS", Build.VERSION.SDK_INT + "")
                    .appendQueryParameter("DEVICE", Build.BRAND + " " + Build.MODEL)
                    .appendQueryParameter("LANG", language + "")
                    .appendQueryParameter("VERSION", "61")
                    .build();

            URL url = new URL(uri.toString());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            try {
               int statusCode = conn.getResponseCode();
               if (statusCode == 200) {
                  InputStream inputStream = conn.getInputStream();
                  response = readStream(inputStream);
               }
            } finally {
               // Runs even when reading the response throws.
               conn.disconnect();
            }
            // Uses the receiver's context that onReceive captured.
            Preferences.getInstance(context).saveString("REFER_URL", params[0] + "");
         }catch (Exception e){
            e.printStackTrace();
         }

         return response;
      }

      /**
       * Skips "utm_source" plus one character (11 in total). It takes the text up to the next '&':
       * "utm_source=abc&x=1" gives "abc", and a plain "utm_source=abc" with no '&' gives the rest,
       * "abc". Otherwise, with no '&', it tries the encoded form instead.
       * "utm_source%3Dabc%26x" leaves "3Dabc%26x", and skipping 2 characters up to "%26" gives
       * "abc". It returns null when neither form matches.
       */
      private String extractUtmSource(String url) {
         if(url.indexOf("utm_source") < 0) {
            return null;
         }
         String uts = null;
         String rest = null;
         try{
            // If "utm_source" ends the string, substring(index + 11) is past the end and throws.
            // rest then stays null, the second attempt fails as well, and null is returned.
            rest = url.substring(url.indexOf("utm_source")+11);
            uts = rest.indexOf("&") < 0 && url.contains("utm_source=") ? rest : rest.substring(0, rest.indexOf("&"));
         }catch (Exception e){
            e.printStackTrace();
         }

         if(uts==null) {
            try {
               // Example: "utm_source%3Dabc" with no "%26" makes indexOf return -1 and substring
               // throw, so null is returned.
               uts = rest.substring(2, rest.indexOf("%26"));
            }catch (Exception e){
               e.printStackTrace();
            }
         }
         return uts;
      }

      /**
       * Runs on the main thread from onPostExecute and ignores the response text. After 60 000 ms
       * it removes "APP_OPENED" and then writes it back as true.
       */
      protected void markAppOpened(String result) {
         // AsyncTask's own onPostExecute has an empty default body.
         super.onPostExecute(result);
         new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
               // This method will be executed once the timer is over
              Preferences preferences = null;
               try {
                   preferences = Preferences.getInstance(context);
                  // If getInstance throws, preferences stays null, and putBoolean below fails with
                  // an exception that is caught.
                  preferences.remove("APP_OPENED");
               } catch (Exception e) {
                  e.printStackTrace();
               }
               try {
                  preferences.putBoolean("APP_OPENED", true);
               }catch (Exception e){
                  e.printStackTrace();
               }
            }
         }, 1000*60);
      }

      @Override
      protected Object doInBackground(Object[] params) {
         // params is the String[] that was passed to execute, so this cast succeeds.
         return trackReferrer((String[]) params);
      }

      @Override
      protected void onPostExecute(Object s) {
         markAppOpened((String) s);
      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
      }
   }


   /**
    * Joins the lines without separators, so a multi-line body comes back as one line. The reader
    * uses the platform default charset. On a read error it returns whatever was read before the
    * error.
    */
   private String readStream(InputStream inputStream) {
      StringBuffer response = new StringBuffer();
      BufferedReader rd = null;
      try {
         rd = new BufferedReader(new InputStreamReader(inputStream));
         String line = "";
         while ((line = rd.readLine()) != null) {
            response.append(line);
         }
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         if (rd != null) {
            try {
               rd.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }
      return response.toString();
   }
}
