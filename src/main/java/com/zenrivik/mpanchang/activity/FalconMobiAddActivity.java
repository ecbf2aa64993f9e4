/*
 * Shows a full-screen promotional screen. A tap anywhere on the main layout logs an analytics
 * event, opens a store listing built from AppConstants.storeUrl, and closes the screen, while the
 * cross image just closes it. The static adVisible flag is true while the activity is resumed and
 * is cleared on pause, back and destroy, so other code can tell whether the screen is in front.
 */
package com.zenrivik.mpanchang.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;

public class FalconMobiAddActivity extends AppCompatActivity {
    Context context;
    /**
     * Static, so it is one flag shared by every instance and readable without a reference to the
     * activity.
     */
    public static boolean adVisible;
    RelativeLayout mainLayout;
    ImageView crossButton;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        adVisible = false;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_falcon_mobi_add);
        context = FalconMobiAddActivity.this;

        mainLayout = (RelativeLayout) findViewById(R.id.falcon_main_layout);
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception, such as no app handling the VIEW intent, is caught and printed,
                // and finish still runs afterwards.
                try {
                    AppUtils.sendEventDetailed(context,"AD_FALCON","FALCON", "AD");
                    context.startActivity(new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse(AppConstants.storeUrl + "store/apps/details?id=com.falcon.clean.phone.master.junk.cleaner.battery.booster&referrer=utm_source%3Dmpanchang_app%26utm_medium%3DFMC2718_FMC2653_RUNT%26utm_term%3Dmpanchang_app%26utm_content%3Dmpanchang_app%26utm_campaign%3Dmpanchang_app")));

                } catch (Exception ex) {
                    ex.getMessage();
                    ThrowableExtension.printStackTrace(ex);
                }
                finish();
            }
        });
        crossButton = (ImageView) findViewById(R.id.cross_btn);
        crossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adVisible = false;
    }

    @Override
    protected void onPause() {
        adVisible = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        adVisible = true;
        super.onResume();
    }
}
