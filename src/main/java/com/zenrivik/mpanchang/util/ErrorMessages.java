package com.zenrivik.mpanchang.util;

import android.content.Context;

import com.zenrivik.mpanchang.R;

/**
 * Turns the application error code of an account reply (its "AEC" field, "AEM" in
 * ContinueWithExternal) into the text shown to the user. Unknown codes get the generic
 * "something went wrong" text.
 */
public class ErrorMessages {

    public static String getErrorMessage(int code, Context context) {
        switch (code) {
            case 1:
                return "Invalid client.";
            case 2:
                return "Invalid email or password.";
            case 3:
                return "This email is already registered.";
            case 4:
                return "No account is registered with this email.";
            case 5:
                return context.getString(R.string.IDS_pass_dont_match);
            case 6:
                return "The old password is not correct.";
            case 7:
                return "Please verify your email address first.";
            case 8:
                // Also makes Home log the user out (refresh token no longer valid).
                return "Your session has expired. Please log in again.";
            default:
                return context.getString(R.string.IDS_oops_something_went_wrong);
        }
    }
}
