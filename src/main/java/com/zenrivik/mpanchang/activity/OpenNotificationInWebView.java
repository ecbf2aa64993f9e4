/*
 * Shows a notification's web link in an in-app WebView, titled from the launching intent's extras,
 * and swaps it for a modal sorry dialog when there is no link or the load fails. onCreate reads
 * the url and title extras into the url field and the toolbar title, then calls either
 * setupWebView or showErrorDialog. The WebViewClient set up in setupWebView drives
 * WebViewActivity's shared progress indicator and sends auth, SSL, main-page HTTP and reported
 * load failures to showErrorDialog. That dialog's OK button returns to Home and closes this
 * screen.
 */
package com.zenrivik.mpanchang.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.ScreenMetrics;
import com.zenrivik.mpanchang.util.TextSizeUtils;

public class OpenNotificationInWebView extends AppCompatActivity {
	/**
	 * Holds the launching intent's "url" extra; a null value means no link, and that decides
	 * between loading the page and showing the error dialog.
	 */
	String url;
	private WebView webView;

	/**
	 * Set to this activity in onCreate before anything else runs; the dialog and progress helpers
	 * both need it.
	 */
	Context context;

	/**
	 * Needs webView to be bound first, as onCreate does. It enables JavaScript, fits wide pages to
	 * the screen and allows pinch zoom before loading.
	 */
	private void setupWebView() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Runs on every page start, including redirects; each onPageFinished call
				// dismisses it.
				WebViewActivity.showProgress(context, context.getString(R.string.please_wait));
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				WebViewActivity.dismissProgress();

				webView.getUrl();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				showErrorDialog();
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
				// The default handling cancels the auth request, so protected pages never load and
				// the dialog appears instead.
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
				showErrorDialog();
			}

			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				super.onReceivedHttpError(view, request, errorResponse);
				// Only a failed main page opens the dialog; HTTP errors on images, scripts or
				// other subresources are ignored.
				if (request.isForMainFrame())
					showErrorDialog();
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// The default handling cancels the load on any SSL error, so the page is not shown
				// and the dialog explains the failure.
				super.onReceivedSslError(view, handler, error);
				showErrorDialog();
			}
		});
		// When no link was passed, this falls back to the daily content page on the host.
		if(url!=null)
			webView.loadUrl(url);
		else
			webView.loadUrl(AppConstants.HOST + "content/daily/");

	}

	/**
	 * Function to show the dialog for error
	 */
	public void showErrorDialog() {

		// Every size below is a fraction of the screen height or width in pixels, so the dialog
		// scales with the device.
		ScreenMetrics screenMetrics = ScreenMetrics.getInstance(context);
		final int HEIGHT = screenMetrics.getHeight();
		final int WIDTH = screenMetrics.getWidth();

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.updateapp_layout);
		dialog.setCancelable(true);
		// The back key closes the dialog, but taps outside it do not.
		dialog.setCanceledOnTouchOutside(false);

		dialog.show();
		LinearLayout mLlRate = (LinearLayout) dialog.findViewById(R.id.rate_ll);
		TextView noThanks = (TextView) dialog.findViewById(R.id.dialog_nothanks);
		TextView rateUs = (TextView) dialog.findViewById(R.id.dialog_rateus);
		final LinearLayout mLlBottom = (LinearLayout) dialog.findViewById(R.id.rateus_bottom_ll);
		final LinearLayout mLlMiddle = (LinearLayout) dialog.findViewById(R.id.middle_d_ll);
		final TextView mTvMainContent = (TextView) dialog.findViewById(R.id.message_content);
		TextView topText = (TextView) dialog.findViewById(R.id.top_txt_dialog);
		ImageView logoImageDialog = (ImageView) dialog.findViewById(R.id.d_img1);
		topText.setText(context.getString(R.string.IDS_sorry));
		rateUs.setText(context.getString(R.string.ok));
		mTvMainContent.setText(context.getString(R.string.IDS_oops_something_went_wrong));
		// The update-app layout is reused here: its second button is hidden, and the rate button
		// becomes a single OK.
		noThanks.setVisibility(View.GONE);

		logoImageDialog.setImageResource(R.drawable.logo);

		// The message text aims at 3.6% of the screen height; on a 1280 px tall screen that is
		// 46.08 px before fitTextSize adjusts it.
		mTvMainContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(mTvMainContent.getTypeface(), (float) (3.6 * HEIGHT / 100.0)));

		// This uses integer arithmetic: with HEIGHT 1280 the title target is 64 px and the button
		// target is 51 px (51.2 truncated).
		topText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(topText.getTypeface(), HEIGHT * 5 / 100));
		noThanks.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(noThanks.getTypeface(), HEIGHT * 4 / 100));
		rateUs.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtils.fitTextSize(rateUs.getTypeface(), HEIGHT * 4 / 100));

		// The logo spans the full width and one eighth of the height, e.g. 160 px on a 1280 px
		// screen.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(WIDTH / 1, HEIGHT / 8);
		logoImageDialog.setLayoutParams(layoutParams);

		LinearLayout.LayoutParams layoutParams2bottom = (LinearLayout.LayoutParams) mLlBottom.getLayoutParams();
		// The button bar takes 8% of the height, e.g. 102 px when HEIGHT is 1280.
		layoutParams2bottom.height = HEIGHT * 8 / 100;
		mLlBottom.setLayoutParams(layoutParams2bottom);

		// An empty ColorDrawable is transparent, so only the layout's own background shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
		// The width is always WIDTH/1.1; only the height ratio depends on the screen. An 800x1280
		// screen takes this branch and gets 727 x 512 px, while 720x1280 fails both tests and gets
		// 654 x 549 px from the last branch.
		if (WIDTH >= 800 && HEIGHT <= 1280) {
			dialog.getWindow().setLayout((int) (WIDTH / 1.1), (int) (HEIGHT / 2.5));
		}else if(WIDTH>= 480 && HEIGHT<= 800){
			dialog.getWindow().setLayout((int) (WIDTH / 1.1), (int) (HEIGHT / 2.2));
		}else{
			dialog.getWindow().setLayout((int) (WIDTH / 1.1), (int) (HEIGHT / 2.33));
		}
		rateUs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses the dialog, opens Home and finishes this activity, so the back key
				// does not return to the failed page.
				dialog.dismiss();
				Intent i=new Intent(OpenNotificationInWebView.this, Home.class);
				startActivity(i);
				finish();

			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_notification_in_web_view);
		context = OpenNotificationInWebView.this;

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		final RelativeLayout mBackArrowLayout = (RelativeLayout) findViewById(R.id.back_button);
		mBackArrowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Opens Home without finishing, so this screen stays on the back stack.
				Intent intent = new Intent(OpenNotificationInWebView.this,Home.class);

				startActivity(intent);
			}
		});

		TextView mtitle = (TextView) findViewById(R.id.title_center_tv);

		setSupportActionBar(toolbar);

		Intent intent = getIntent();
		if (intent != null) {
			String title = null;


			Bundle bundle = intent.getExtras();
			// Both keys are optional; a missing key yields null.
			url = bundle.getString("url");
			title = bundle.getString("title");

			// A missing title falls back to the app name.
			mtitle.setText(title != null ? "" + title : "" + context.getString(R.string.app_name));
		}

		webView = (WebView) findViewById(R.id.open_url_notification);
		// Without a URL from the notification, the error dialog is shown
		if (url != null) {
			setupWebView();
		} else {
			showErrorDialog();
		}
	}
}
