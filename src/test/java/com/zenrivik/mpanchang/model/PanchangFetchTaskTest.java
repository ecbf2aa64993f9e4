/*
 * Stores a month's JSON in AstrologyDatabase under a key, in an English table and a Hindi table.
 * It then runs PanchangFetchTask for that key and a language code and captures what the listener
 * receives. Language 1 reads the English entry and 2 the Hindi one. A key with no stored entry
 * delivers a null response, with the key passed back unchanged.
 */
package com.zenrivik.mpanchang.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zenrivik.mpanchang.activity.AstrologyDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PanchangFetchTaskTest {

    /**
     * execute starts the task and get blocks until its background work ends; idling the main
     * looper then runs the result delivery posted to it, without which the array would still hold
     * nulls.
     */
    private String[] fetch(Context context, AstrologyDatabase db, String key, int language) throws Exception {
        // Slot 0 gets the response and slot 1 the month key; an array lets the anonymous listener
        // write to a local of this method.
        final String[] delivered = new String[2];
        PanchangFetchTask task = new PanchangFetchTask(context, key, language, db);
        task.listener = new PanchangListener() {
            @Override
            public void onResult(String response, String monthKey) {
                delivered[0] = response;
                delivered[1] = monthKey;
            }
        };
        task.execute();
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        return delivered;
    }

    @Test
    public void storedMonthIsServedFromItsLanguageTableAndMissingMonthGivesNull() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AstrologyDatabase db = new AstrologyDatabase(context);
        db.addCalendarEntry("{\"en\":1}", "3/2024/42");
        db.addCalendarHindiEntry("{\"hi\":1}", "3/2024/42");

        String[] english = fetch(context, db, "3/2024/42", 1);
        assertEquals("{\"en\":1}", english[0]);
        assertEquals("3/2024/42", english[1]);
        assertEquals("{\"hi\":1}", fetch(context, db, "3/2024/42", 2)[0]);

        // not stored: null tells the listener to ask the server
        String[] missing = fetch(context, db, "4/2024/42", 1);
        assertNull(missing[0]);
        assertEquals("4/2024/42", missing[1]);
    }
}
