package com.zenrivik.mpanchang.util;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.listener.StringCallback;

/**
 * One tooltip popup (R.layout.popup) for a screen. The screen hands it the text through
 * onResult, then shows it below the tapped view; a touch outside closes it.
 */
public class PopupHelper implements StringCallback {

    private final PopupWindow popupWindow;
    private final TextView textView;

    public PopupHelper(Activity activity) {
        View popupView = LayoutInflater.from(activity).inflate(R.layout.popup, null);
        textView = (TextView) popupView.findViewById(R.id.tooltip_text);
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is needed for outside touches to dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    @Override
    public void onResult(String text) {
        textView.setText(text);
    }

    public void show(TextView anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
