package com.zenrivik.mpanchang.model;

import android.content.Context;
import android.os.AsyncTask;

import com.zenrivik.mpanchang.activity.AstrologyDatabase;

/**
 * Looks up a stored month panchang reply off the main thread and hands it to listener. The key is
 * "month/year/geoId"; language 2 reads the Hindi table, any other the English one (the tables the
 * screens write fetched months to). A month that is not stored is reported as null, and the
 * listener then asks the server and stores the reply.
 */
public class PanchangFetchTask extends AsyncTask<String, Void, String> {
    public PanchangListener listener;
    private Context context;
    private String monthKey;
    private int language;
    private AstrologyDatabase database;

    public PanchangFetchTask(Context context, String monthKey, int language, AstrologyDatabase database) {
        this.context = context;
        this.monthKey = monthKey;
        this.language = language;
        this.database = database;
    }

    @Override
    protected String doInBackground(String... params) {
        String table = language == 2 ? "calenderdataHindi" : "calenderdata";
        return database.findDataByColumn(monthKey, table, "types");
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onResult(result, monthKey);
    }
}
