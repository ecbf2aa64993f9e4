/*
 * Resolves the device's location in the background through two calls to the web service at
 * AppConstants.serviceUrl. doInBackground first GETs GetGeoId and stores the returned id as
 * GEO_CODE, then passes the id to fetchLocation. fetchLocation POSTs the id to GetLocation and
 * saves city, state, country and id into Preferences. Both requests reuse the connection field,
 * and preferences is assigned only in doInBackground, so fetchLocation must run after that
 * assignment. Network and JSON errors are printed and end the work without storing anything
 * further.
 */
package com.zenrivik.mpanchang.activity;

import android.content.Context;
import android.os.AsyncTask;

import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.Preferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoLocationTask extends AsyncTask {
	
	private final Context context;
	private HttpURLConnection connection;
	Preferences preferences;

	public GeoLocationTask(Context context){
		this.context = context;
	}
	
	@Override
	protected Object doInBackground(Object... arg0) {
		String result = "";
		try {
			result = downloadText(AppConstants.serviceUrl+"GetGeoId");
			JSONObject geoJsonObject;
			try {
				geoJsonObject = new JSONObject(result);
				preferences = Preferences.getInstance(context);

				JSONObject jObjGeoCode = geoJsonObject
						.getJSONObject("GetGeoIdResult");
				if(jObjGeoCode.has(AppConstants.returnValueTag)){
				preferences.putInt("GEO_CODE",
						Integer.parseInt(jObjGeoCode.getString(AppConstants.returnValueTag)));
				fetchLocation(jObjGeoCode.getString(AppConstants.returnValueTag));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the whole response body of a GET and returns it with line breaks removed, because
	 * readLine strips them and the lines are appended directly. Any failure while connecting or
	 * reading is swallowed and yields the empty string; only closing the stream can throw
	 * IOException to the caller.
	 */
	private String downloadText(String URL) throws IOException {
		InputStream in = null; // this is how we get input from the internet
		String data = "";
		connection = null;

		try {
			URL url = new URL(URL); // create a url object
			connection = (HttpURLConnection) url.openConnection(); // create a
																	// urlconnection
																	// object

			connection.connect();
			in = connection.getInputStream();

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(in));

			StringBuffer stringBuffer = new StringBuffer();
			String line = "";
			while ((line = reader.readLine()) != null) {
				stringBuffer.append(line);
			}

			// Assign the result to 'data' before returning it.
			data = stringBuffer.toString();
			reader.close();

		} catch (Exception e) {

		}

		finally {

			if (in != null) {
				in.close();
			}
			if (connection != null) {
				connection.disconnect();
			}
		}

		return data;
	}

	/**
	 * Sends {"GeoId": id, "IPAdress": ""} as a JSON POST and returns the raw response with each
	 * line followed by '\r'. On success it writes the same city, state and country under both the
	 * default_* keys and the plain keys. It also stores GeoId as both gid and GEO_CODE,
	 * overwriting the value doInBackground saved.
	 */
	private String fetchLocation(String GeoId){
		String result = "";
		JSONObject rootJsonObject = new JSONObject();
		try {
			rootJsonObject.put("GeoId", GeoId);
			rootJsonObject.put("IPAdress", "");
		} catch (JSONException e1) {
			e1.printStackTrace(); 
		}
		try {
			URL url = new URL(AppConstants.serviceUrl+"GetLocation");
			connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");

			connection.setRequestProperty("Content-Type",
					"application/json; charset=utf-8");

			OutputStream outputStream = connection.getOutputStream();
			outputStream.write(rootJsonObject.toString().getBytes());
			outputStream.flush();

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(connection.getInputStream()));
			StringBuilder builder = new StringBuilder();
			String line = "";
			while ((line = reader.readLine()) != null) {
				builder.append(line).append('\r');
			}

			result = builder.toString();

			
			JSONObject returnJsonObject;
			try {
				connection.disconnect();
				returnJsonObject = new JSONObject(result);
	
				
				JSONObject jObjGeoCode = returnJsonObject
						.getJSONObject("GetLocationResult").getJSONObject(AppConstants.returnValueTag);
				preferences.putString("default_city", jObjGeoCode.getString("City"));
				preferences.putString("default_county", jObjGeoCode.getString("Country"));
				preferences.putString("default_state", jObjGeoCode.getString("State"));

				preferences.putInt("gid", Integer.parseInt(jObjGeoCode.getString("GeoId")));
				preferences.putString("city", jObjGeoCode.getString("City"));
				preferences.putString("country", jObjGeoCode.getString("Country"));
				preferences.putString("state", jObjGeoCode.getString("State"));
				preferences.putInt("GEO_CODE",
						Integer.parseInt(jObjGeoCode.getString("GeoId")));

			} catch (JSONException e) {
				e.printStackTrace();
			} 

		} catch (Exception exc) {
			exc.printStackTrace();

		}
		
		finally{
			if(connection!=null){
				connection.disconnect();
			}
		}

		return result;
	}

}
