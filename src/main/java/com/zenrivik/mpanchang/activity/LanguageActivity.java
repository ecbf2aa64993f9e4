/*
 * Shows a wheel picker of eleven language names under a titled header with a back button, and
 * writes each newly chosen name into a text view.
 */
package com.zenrivik.mpanchang.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrivik.mpanchang.R;

public class LanguageActivity extends AppCompatActivity implements View.OnClickListener {
    NumberPicker numberPicker;
    TextView titleText, valueText;
    RelativeLayout backButton;

    Context context;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched to the back button by reference; any other view does nothing.
        if (v == backButton) {
            onBackPressed();
            finish();
            overridePendingTransition(R.anim.slide_from_leftt, R.anim.slide_to_rightt);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        backButton = (RelativeLayout) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_center_tv);
        titleText.setText("Change Language");
        context = this;
        numberPicker = (NumberPicker) findViewById(R.id.numberPicker);
        valueText = (TextView) findViewById(R.id.value);

        final String[] languages = {"English", "Hindi", "Urdu", "Tamil", "Telugu", "Kannada", "Gujarati",
                "Marathi", "Bengali", "Malayalam", "Nepali"};

        // Show the languages in the picker
        numberPicker.setMinValue(0);
        // The wheel values 0 to 10 line up with the array indices, so the picker value doubles as
        // the array index.
        numberPicker.setMaxValue(languages.length - 1);
        numberPicker.setDisplayedValues(languages);



        // Keeps the picker's inner text field from taking focus, so values are chosen only by
        // scrolling.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Scrolling past Nepali at 10 wraps back to English at 0.
        numberPicker.setWrapSelectorWheel(true);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // newVal indexes the array directly; for example, moving to 3 shows "Tamil". The
                // text view keeps its layout text until the first change.
                valueText.setText("" + languages[newVal]);


            }
        });

    }


}
