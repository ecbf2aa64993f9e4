/*
 * Checks ErrorMessages.getErrorMessage against the app's string resources. Code 5 maps to the
 * password-mismatch text, and 8 to some text of its own. Codes 2 and 3 map to different texts.
 * Codes 0 and 99 fall back to the generic error text.
 */
package com.zenrivik.mpanchang.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.zenrivik.mpanchang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrorMessagesTest {

    @Test
    public void knownCodesGetTheirOwnTextAndOthersTheGenericOne() {
        Context context = RuntimeEnvironment.getApplication();
        String generic = context.getString(R.string.IDS_oops_something_went_wrong);
        assertEquals(context.getString(R.string.IDS_pass_dont_match), ErrorMessages.getErrorMessage(5, context));
        assertNotEquals(generic, ErrorMessages.getErrorMessage(8, context));
        // Only inequality is checked for 2 and 3, so their exact texts are not fixed by this test.
        assertNotEquals(ErrorMessages.getErrorMessage(2, context), ErrorMessages.getErrorMessage(3, context));
        assertEquals(generic, ErrorMessages.getErrorMessage(0, context));
        assertEquals(generic, ErrorMessages.getErrorMessage(99, context));
    }
}
