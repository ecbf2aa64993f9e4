/*
 * Exercises AstrologyDatabase rows in the kundali table, keyed by the kundalitype column with the
 * payload in kundalidata, through lookup, insert-if-absent, read-all and update on one Robolectric
 * application database.
 */
package com.zenrivik.mpanchang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenrivik.mpanchang.model.PanchangInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AstrologyDatabaseTest {

    @Test
    public void savedKundliIsReadBackUnderItsKeyAndUpdatedInPlace() {
        AstrologyDatabase db = new AstrologyDatabase(RuntimeEnvironment.getApplication());
        String key = "Ravi/12-5-1990/10:30:00/1261481";
        String data = "Ravi/12-5-1990/10:30:00/1261481/28.6/77.2/New Delhi/Delhi/India/1";

        assertFalse(db.hasRow(key, "kundali", "kundalitype"));
        // insertIfNotExists returns 0 when it stores a new row and 1 when the key is already
        // present; in that case the second data string is not written, as the read-back below
        // shows.
        assertEquals(0, db.insertIfNotExists("kundali", "kundalitype", "kundalidata", key, data));
        // the same key again is not stored twice
        assertEquals(1, db.insertIfNotExists("kundali", "kundalitype", "kundalidata", key, "other"));

        assertTrue(db.hasRow(key, "kundali", "kundalitype"));
        List<PanchangInfo> saved = db.getAllEntries("kundali");
        assertEquals(1, saved.size());
        // getAllEntries maps each row into a PanchangInfo, with the data string read through
        // getMasa and the key through getVara.
        assertEquals(data, saved.get(0).getMasa());
        assertEquals(key, saved.get(0).getVara());

        String changed = data.replace("Ravi/", "Ravi K/");
        // updateRow takes the old key and the new key (the same here) and returns 1 for the one
        // changed row; the size check after it shows the row was replaced rather than added.
        assertEquals(1, db.updateRow("kundali", "kundalitype", "kundalidata", key, key, changed));
        assertEquals(changed, db.findDataByColumn(key, "kundali", "kundalitype"));
        assertEquals(1, db.getAllEntries("kundali").size());
    }
}
