package com.zenrivik.mpanchang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zenrivik.mpanchang.util.Preferences;

/**
 * Launcher: opens Home when the user is logged in (LOGIN_STAT), otherwise the welcome screen.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean loggedIn = Preferences.getInstance(this).getBoolean("LOGIN_STAT");
        startActivity(new Intent(this, loggedIn ? Home.class : LoginActivityNew.class));
        finish();
    }
}
