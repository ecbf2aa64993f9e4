/*
 * Runs an in-app payment inside a WebView. The launching intent supplies order and billing
 * details, requestRsaKey POSTs the access code and order id to a key URL, and the returned Base64
 * public key is stored in response. PaymentTask then joins the billing fields into a query string,
 * RSA-encrypts it into encValue and posts it with the merchant fields to AppConstants.paymentUrl.
 * When a page whose URL contains "/ccavResponseHandler" finishes loading, injected JavaScript
 * hands its HTML to processHTML, which parses the status and opens ThanksActivity or
 * TransactionFailActivity. A single static progressDialog is shared by every show and dismiss call
 * along this path.
 */
package com.zenrivik.mpanchang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.model.TransactionDetails;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.ScreenMetrics;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class WebViewActivity extends AppCompatActivity {
	Context context;
	String orderId;
	String language, currency;
	String billingEmail;
	String billingName;
	String billingTel;
	String merchantParam1;
	String accessCode;
	String amount;
	String cancelUrl;
	String billingCity, billingCountry, billingState;
	/**
	 * Written by PaymentTask.doInBackground and read in onPostExecute; stays null when encryption
	 * fails or the task returns early.
	 */
	private String encValue;
	String merchantId;
	String redirectUrl;
	private WebView webView;
	/**
	 * Base64 public key text returned by the key URL; set in onResponse before PaymentTask is
	 * started, so the task can rely on it.
	 */
	private String response;
	/**
	 * The launching intent, kept so processHTML can copy its ProductID and IsOfferAccepted extras
	 * into the next activity.
	 */
	private Intent intent;
	/**
	 * Static, so one dialog is shared by the activity, PaymentTask and the WebViewClient
	 * callbacks.
	 */
	static ProgressDialog progressDialog;
	Preferences prefs;
	String rsaKeyUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		intent = getIntent();
		context = this;
		prefs = new Preferences(context);
		webView = (WebView) findViewById(R.id.webview);

		if (intent != null) {

			amount = intent.getStringExtra("amount");
			currency = intent.getStringExtra("currency");
			billingCountry = intent.getStringExtra("billing_country");
			billingCity = intent.getStringExtra("billing_city");
			billingState = intent.getStringExtra("billing_state");
			// When the city matches case-insensitively, the state sent in the encrypted payload
			// becomes "New Delhi"; a null state is left null.
			if (billingState != null
					&& billingCity.equalsIgnoreCase("National Capital Territory of Delhi")) {
				billingState = "New Delhi";
			}
			billingTel = intent.getStringExtra("billing_tel");
			billingEmail = intent.getStringExtra("billing_email");
			billingName = intent.getStringExtra("billing_name");
			merchantParam1 = intent.getStringExtra("merchant_param1");
			language = intent.getStringExtra("language");
			orderId = intent.getStringExtra("order_id");
			accessCode = intent.getStringExtra("access_code");
			rsaKeyUrl = intent.getStringExtra("rsa_key_url");
			redirectUrl = intent.getStringExtra("redirect_url");
			merchantId = intent.getStringExtra("merchant_id");
			cancelUrl = intent.getStringExtra("cancel_url");
			// Everything after this point chains from the key request's callbacks; with a null
			// intent no request is made and the screen stays empty.
			requestRsaKey(accessCode, orderId);

		}
	}

	/**
	 * Maps null to "" so doInBackground can call equals and toString on response without its own
	 * null check.
	 */
	public static Object orEmpty(Object string) {
		return string == null ? "" : string;
	}

	public static void showProgress(Context context, String msg) {
		try {
			// A new dialog is built only when none is showing, so overlapping calls (onPreExecute,
			// then onPageStarted) keep one dialog and do not update the message of the visible
			// one.
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage(msg);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				// The cast requires an Activity context; any exception here is caught below and
				// only logged.
				if (!((Activity) context).isFinishing()) {
					progressDialog.show();
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * For example ("amount", "100") gives "amount=100&"; a null value gives "", so that key is
	 * left out entirely. Values are not URL-encoded.
	 */
	public static String joinParam(String key, String value) {
		if (value != null) {
			return (key.concat("=").concat(value).concat("&"));
		}

		return "";
	}

	public static void dismissProgress() {

		// Does nothing when no dialog was ever created or it is already hidden.
		if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();

		}
	}

	public void showError(String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		AlertDialog alertDialog = alert.create();
		alertDialog.setTitle(context.getString(R.string.IDS_error));
		// The regex is a backslash-escaped newline, so each newline is removed with no space left:
		// "a\nb" becomes "ab".
		if (message.contains("\n")) {
			message = message.replaceAll("\\\n", "");
		}
		alertDialog.setMessage(message);

		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
				context.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Closing the alert also closes this activity, since no payment can
						// proceed.
						finish();

					}
				});

		alertDialog.show();
	}

	/**
	 * Sends a form POST whose body comes from getParams. An empty reply shows "No response", a
	 * reply containing "!ERROR!" is shown as the error text, anything else is stored as the key
	 * and starts PaymentTask; a network error shows showUpdateAppDialog instead.
	 */
	public void requestRsaKey(final String accessCode, final String orderId) {
		showProgress(this, "Loading...");
		StringRequest request = new StringRequest(Request.Method.POST,
				rsaKeyUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissProgress();
						if (response != null && !response.equals("")) {
							WebViewActivity.this.response = response;
							if (!WebViewActivity.this.response.contains("!ERROR!")) {
								new PaymentTask()
										.execute((Void[]) new Void[] {});
							} else {
								showError(WebViewActivity.this.response);
							}
						} else {
							showError("No response");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgress();
						showUpdateAppDialog();
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("access_code", accessCode);
				params.put("order_id", orderId);

				return params;
			}
		};
		// A 30000 ms timeout with one retry and multiplier 1.0: the first attempt waits 30 s, and
		// the retry waits 60 s because Volley adds timeout × multiplier before retrying.
		request.setRetryPolicy(new DefaultRetryPolicy(30000,
	            1,
	            1.0F));
		// A new request queue is created on each call.
		Volley.newRequestQueue(this).add(request);
	}

	/**
	 * The key must be Base64 of an X.509 public key. With PKCS#1 v1.5 padding the UTF-8 input may
	 * be at most the key size in bytes minus 11, for example 245 bytes for a 2048-bit key. Longer
	 * input or a bad key throws, which is logged, and null is returned.
	 */
	public String encryptWithRsa(String input, String keyInBase64) {
		try {
			KeyFactory fact = KeyFactory.getInstance("RSA");
			PublicKey publicKey = fact
					.generatePublic(new X509EncodedKeySpec(Base64.decode(
							keyInBase64, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			byte[] cipherText = cipher.doFinal(input.getBytes("UTF-8"));
			// Base64.DEFAULT inserts line breaks every 76 characters; URLEncoder later encodes
			// them along with the rest.
			return Base64.encodeToString(cipherText, Base64.DEFAULT);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return null;
	}

	/**
	 * Shown when the key request fails: a titled message with one OK button whose sizes scale with
	 * screen height.
	 */
	public void showUpdateAppDialog() {
		ScreenMetrics sm = ScreenMetrics.getInstance(context);
		int height = sm.getHeight();
		int width = sm.getWidth();

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.updateapp_layout);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);

		dialog.show();

		LinearLayout rate_btn_ll = (LinearLayout) dialog
				.findViewById(R.id.rate_ll);
		TextView dialog_nothanks = (TextView) dialog
				.findViewById(R.id.dialog_nothanks);
		TextView dialog_rateus = (TextView) dialog
				.findViewById(R.id.dialog_rateus);
		LinearLayout rateus_bottom_ll = (LinearLayout) dialog
				.findViewById(R.id.rateus_bottom_ll);
		LinearLayout middle_d_ll = (LinearLayout) dialog
				.findViewById(R.id.middle_d_ll);
		TextView message_content = (TextView) dialog
				.findViewById(R.id.message_content);
		TextView top_txt_dialog = (TextView) dialog
				.findViewById(R.id.top_txt_dialog);
		final ImageView d_img1 = (ImageView) dialog.findViewById(R.id.d_img1);

		top_txt_dialog.setText(context.getString(R.string.IDS_sorry));
		dialog_rateus.setText(context.getString(R.string.ok));
		message_content.setText(context
				.getString(R.string.IDS_oops_something_went_wrong));

		dialog_nothanks.setVisibility(View.GONE);
		d_img1.setImageResource(R.drawable.logo);

		// Target sizes are percentages of screen height, e.g. for height 1280 the message gets
		// 46.08 px, the title 64 px and the buttons 51 px (integer division) before fitTextSize
		// adjusts them.
		message_content.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				TextSizeUtils.fitTextSize(message_content.getTypeface(),
						(float) (height * 3.6 / 100)));
		top_txt_dialog.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				TextSizeUtils.fitTextSize(top_txt_dialog.getTypeface(), height
						* 5 / 100));
		dialog_nothanks.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				TextSizeUtils.fitTextSize(dialog_nothanks.getTypeface(), height
						* 4 / 100));
		dialog_rateus.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				TextSizeUtils.fitTextSize(dialog_rateus.getTypeface(), height
						* 4 / 100));

		// The logo spans the full width and one eighth of the height, 160 px on a 1280 px screen.
		LinearLayout.LayoutParams img_Params = new LinearLayout.LayoutParams(
				width / 1, height / 8);

		d_img1.setLayoutParams(img_Params);

		LinearLayout.LayoutParams rateus_ly_params = (LinearLayout.LayoutParams) rateus_bottom_ll.getLayoutParams();
		// The bottom bar is 8% of the height, 102 px for 1280.
		rateus_ly_params.height = height * 8 / 100;
		rateus_bottom_ll.setLayoutParams(rateus_ly_params);

		// A default ColorDrawable has color 0, which is fully transparent, so only the layout's
		// own background shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable());

		// For 800×1280 the first branch gives 727×512; for 480×800 the second gives 436×363; any
		// other screen uses height / 2.33.
		if (width >= 800 && height <= 1280) {
			dialog.getWindow().setLayout((int) (width / 1.1),
					(int) (height / 2.5));
		} else if (width >= 480 && height <= 800) {
			dialog.getWindow().setLayout((int) (width / 1.1),
					(int) (height / 2.2));
		} else {
			dialog.getWindow().setLayout((int) (width / 1.1),
					(int) (height / 2.33));
		}

		dialog_rateus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Goes through onBackPressed so the caller receives RESULT_CANCELED before the
				// activity finishes.
				onBackPressed();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// fullAdShown is true only while this activity is in the foreground.
		AppUtils.fullAdShown = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.fullAdShown = true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		Intent returnIntent = new Intent();
		// The caller always receives RESULT_CANCELED with an empty intent, whatever "come_from"
		// holds.
		setResult(
				RESULT_CANCELED,
				prefs.getValue("come_from").toString()
						.equalsIgnoreCase("km") ? returnIntent
						: prefs.getValue("come_from").toString()
								.equalsIgnoreCase("k") ? returnIntent
								: returnIntent);

		finish();

	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread; doInBackground only builds and encrypts
	 * the payload.
	 */
	private class PaymentTask extends
			AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showProgress(context, "Loading...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			// An early return leaves encValue null.
			if (orEmpty(response).equals("")
					|| orEmpty(response).toString().indexOf("ERROR") != -1)
				return null;

			StringBuffer vEncVal = new StringBuffer("");

			vEncVal.append(joinParam("amount", amount));
			vEncVal.append(joinParam("currency", currency));
			vEncVal.append(joinParam("billing_country", billingCountry));
			vEncVal.append(joinParam("billing_city", billingCity));
			vEncVal.append(joinParam("billing_state", billingState));
			vEncVal.append(joinParam("billing_tel", billingTel));
			vEncVal.append(joinParam("billing_email", billingEmail));
			vEncVal.append(joinParam("billing_name", billingName));
			vEncVal.append(joinParam("merchant_param1", merchantParam1));
			vEncVal.append(joinParam("language", language));
			encValue = encryptWithRsa(
					vEncVal.substring(0, vEncVal.length() - 1), response);
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			dismissProgress();

			// JavaScript must be on for the injected call in onPageFinished to reach processHTML.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			// LOAD_NO_CACHE makes every page load come from the network.
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.getSettings().setDomStorageEnabled(true);
			// Registered as window.HTMLOUT. WebView calls its methods on a background thread,
			// which is why hideWebView posts its work to the UI thread.
			class MyJavaScriptInterface {

				@JavascriptInterface
				public void processHTML(String html) {
					// process the html as needed by the app

					if (html.indexOf("Failure") == -1 && html.indexOf("Success") == -1) {
						html.indexOf("Aborted");
					}

					// order_status selects the branch below; status_message is forwarded only on
					// the failure paths.
					HashMap<String, String> map = parseResponse(html);
					String order_status = map.get("order_status");
					String status_message = map.get("status_message");

					Intent intent = null;
					switch (order_status) {
					case "Success":
						hideWebView();
						TransactionDetails transactionDetails = new TransactionDetails();
						// merchant_param1 is echoed back by the response page and must be an
						// integer string here.
						transactionDetails.setPurchaseState(Integer.parseInt(map
								.get("merchant_param1")));
						transactionDetails.setOrderId(map.get("order_id"));
						// The same tracking id serves as both purchase token and signature.
						String tracking_id = map.get("tracking_id");
						transactionDetails.setPurchaseToken(tracking_id);

						transactionDetails.setSignature(tracking_id);
						transactionDetails.setPackageName(map.get("billing_name"));
						transactionDetails.setProductId(map.get("billing_email"));
						transactionDetails.setPurchaseTime("IN");
						transactionDetails.setOriginalJson("m_app_android");

						// Get ipaddress
						WifiManager wifiManager = (WifiManager) context
								.getSystemService(Context.WIFI_SERVICE);
						int ipAddress = wifiManager.getConnectionInfo()
								.getIpAddress();
						String ipString = Formatter.formatIpAddress(ipAddress);

						transactionDetails.setIpAddress(ipString);
						intent = new Intent(WebViewActivity.this,
								ThanksActivity.class);

						// The order id comes from the launching intent, not from the parsed
						// response.
						intent.putExtra("order_id", orderId);
						intent.putExtra("object", transactionDetails);

						// The two extras are copied only when "come_from" is "YN"; getInt yields 0
						// if an extra is absent.
						if (prefs.getValue("come_from").toString()
								.equalsIgnoreCase("YN")) {
							intent.putExtra("ProductID", WebViewActivity.this.intent.getExtras().getInt("ProductID"));
							intent.putExtra("IsOfferAccepted", WebViewActivity.this.intent.getExtras().getInt("IsOfferAccepted"));
					}
						break;
					// Failure, Aborted and every other status all go to TransactionFailActivity
					// with the status and message.
					case "Failure":
						hideWebView();
						intent = new Intent(WebViewActivity.this,
								TransactionFailActivity.class);
						intent.putExtra("order_status", order_status);
						intent.putExtra("status_message", status_message);
						if (prefs.getValue("come_from").toString()
								.equalsIgnoreCase("YN")) {
							intent.putExtra("ProductID", WebViewActivity.this.intent.getExtras().getInt("ProductID"));
							intent.putExtra("IsOfferAccepted", WebViewActivity.this.intent.getExtras().getInt("IsOfferAccepted"));
						}

						break;
					case "Aborted":
						hideWebView();
						intent = new Intent(WebViewActivity.this,
								TransactionFailActivity.class);
						intent.putExtra("order_status", order_status);
						intent.putExtra("status_message", status_message);
						if (prefs.getValue("come_from").toString()
								.equalsIgnoreCase("YN")) {
							intent.putExtra("ProductID", WebViewActivity.this.intent.getExtras().getInt("ProductID"));
							intent.putExtra("IsOfferAccepted", WebViewActivity.this.intent.getExtras().getInt("IsOfferAccepted"));
						}

						break;

					default:
						hideWebView();
						intent = new Intent(WebViewActivity.this,
								TransactionFailActivity.class);
						intent.putExtra("order_status", order_status);
						intent.putExtra("status_message", status_message);
						if (prefs.getValue("come_from").toString()
								.equalsIgnoreCase("YN")) {
							intent.putExtra("ProductID", WebViewActivity.this.intent.getExtras().getInt("ProductID"));
							intent.putExtra("IsOfferAccepted", WebViewActivity.this.intent.getExtras().getInt("IsOfferAccepted"));
						}

						break;
					}

					// finish after startActivity so that Back does not return to the payment page.
					startActivity(intent);
					finish();
				}

			}

			webView.addJavascriptInterface(new MyJavaScriptInterface(),
					"HTMLOUT");
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
					// Each page load ends the progress shown in onPageStarted.
					dismissProgress();
					// Hand the response page's HTML over to the JavaScript interface
					if (url.indexOf("/ccavResponseHandler") != -1) {
						// The page's inner HTML is wrapped in '<head>' … '</head>' and passed as
						// one string; parseResponse later slices it between "order_id" and the
						// last "</body>".
						webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
					}
					super.onPageFinished(webView, url);
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);

					showProgress(context, "Loading...");
				}
			});

			try {
				// Each value is URL-encoded as UTF-8 and joined into a form body; postUrl sends it
				// as a POST, so the payment page opens directly with these fields.
				String vPostParams = "access_code=" + URLEncoder.encode(accessCode, "UTF-8") +
										"&merchant_id=" + URLEncoder.encode(merchantId, "UTF-8") +
										"&order_id=" + URLEncoder.encode(orderId, "UTF-8") +
										"&redirect_url=" + URLEncoder.encode(redirectUrl, "UTF-8") +
										"&cancel_url=" + URLEncoder.encode(cancelUrl, "UTF-8") +
										"&enc_val=" + URLEncoder.encode(encValue, "UTF-8");
				webView.postUrl(
						AppConstants.paymentUrl,
						vPostParams.getBytes());
			} catch (UnsupportedEncodingException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}

		private void hideWebView() {
			runOnUiThread(new Runnable() {
				public void run() {
					// Hiding, rather than removing, keeps the WebView in the layout while the next
					// activity starts.
					webView.setVisibility(View.INVISIBLE);
				}
			});
		}

		// Reads the key=value pairs separated by <br> from the response page
		private HashMap<String, String> parseResponse(String html) {
			// Example: "order_id=7<br>order_status=Success</body>" gives {order_id=7,
			// order_status=Success}. Only the text before a second "=" is kept as the value, and a
			// repeated key keeps its last value.
			html = html.substring(html.indexOf("order_id"),
					html.lastIndexOf("</body>"));
			String[] vParams = html.split("<br>");
			HashMap<String, String> map = new HashMap<String, String>();
			for (String param : vParams) {
				String[] values = param.split("=");
				map.put(values[0].trim(), values[1].trim());
			}
			return map;
		}
	}

}
