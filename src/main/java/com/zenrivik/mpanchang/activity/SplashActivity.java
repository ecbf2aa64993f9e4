package com.zenrivik.mpanchang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zenrivik.mpanchang.util.AppUtils;
import com.zenrivik.mpanchang.util.Preferences;

/**
 * Launcher: stores the language on first run (the screens read LANGUAGE_CONSTANT as they
 * start), then opens Home when the user is logged in (LOGIN_STAT), otherwise the welcome screen.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyLanguage(this);
        boolean loggedIn = Preferences.getInstance(this).getBoolean("LOGIN_STAT");
        startActivity(new Intent(this, loggedIn ? Home.class : LoginActivityNew.class));
        finish();
    }
}
