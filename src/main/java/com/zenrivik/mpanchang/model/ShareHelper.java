package com.zenrivik.mpanchang.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenrivik.mpanchang.R;

/**
 * The rate and share items of the navigation drawers. Every share sends the app's name and its
 * store link; rateApp opens the store page of this package.
 */
public class ShareHelper {
    private final Context context;

    public ShareHelper(Context context) {
        this.context = context;
    }

    private String storeLink() {
        return "market://details?id=" + context.getPackageName();
    }

    private String shareText() {
        return context.getString(R.string.app_name) + " " + storeLink();
    }

    // The context may be the application context, so every screen starts in a new task.
    private void start(Intent intent) {
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private Intent sendIntent() {
        return new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
                .putExtra(Intent.EXTRA_TEXT, shareText());
    }

    // Sends through the given app, or through the chooser when it is not installed.
    private void shareWith(String packageName) {
        try {
            start(sendIntent().setPackage(packageName));
        } catch (ActivityNotFoundException e) {
            shareApp();
        }
    }

    public void rateApp() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink())));
    }

    public void shareApp() {
        start(Intent.createChooser(sendIntent(), context.getString(R.string.app_name)));
    }

    public void shareLink() {
        shareApp();
    }

    public void shareOnFacebook() {
        shareWith("com.facebook.katana");
    }

    public void shareOnWhatsApp() {
        shareWith("com.whatsapp");
    }

    public void shareViaMessage() {
        start(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", shareText()));
    }
}
