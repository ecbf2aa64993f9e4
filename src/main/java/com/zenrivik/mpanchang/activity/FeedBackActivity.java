/*
 * Shows the feedback form screen: it inflates the layout, binds the name, email, phone and message
 * fields with their layouts and the send controls, and sets the title text. Only the back button
 * gets a click listener in this class.
 */
package com.zenrivik.mpanchang.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrivik.mpanchang.R;

public class FeedBackActivity extends AppCompatActivity implements View.OnClickListener {
    RelativeLayout backButton;
    TextView titleText;
    EditText nameEdit, emailEdit, phoneEdit, messageEdit;
    LinearLayout nameLayout, emailLayout, phoneLayout, messageLayout, sendLayout;
    Button sendButton;

    /**
     * Must run after setContentView, because findViewById returns null before the layout is
     * inflated; onCreate calls it before using titleText.
     */
    private void bindViews() {
        titleText = (TextView) findViewById(R.id.title_center_tv);
        sendButton = (Button) findViewById(R.id.send_btn);
        nameEdit = (EditText) findViewById(R.id.e_name);
        emailEdit = (EditText) findViewById(R.id.e_email);
        phoneEdit = (EditText) findViewById(R.id.e_phone);
        messageEdit = (EditText) findViewById(R.id.e_msg);

        nameLayout = (LinearLayout) findViewById(R.id.name_ll);
        emailLayout = (LinearLayout) findViewById(R.id.email_ll);
        phoneLayout = (LinearLayout) findViewById(R.id.phone_ll);
        messageLayout = (LinearLayout) findViewById(R.id.msg_ll);
        sendLayout = (LinearLayout) findViewById(R.id.send_ll);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
    }

    @Override
    public void onClick(View v) {
        // Compares the view by reference, so any other view passed in is ignored.
        if (v == backButton) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        // The back button is bound here, outside bindViews, and gets this activity as its
        // listener.
        backButton = (RelativeLayout) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        bindViews();
        titleText.setText(getString(R.string.IDS_feedback));
    }
}
