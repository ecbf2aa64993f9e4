/*
 * Binds a list of Detail items into rows that show a date, its month and weekday names and a
 * lunisolar month label, and lets the user add that day to the device calendar as an all-day
 * event. Each item's title is a slash-separated date read by parseDate. bindViewHolder packs the
 * label and the date into a tag on the row's calendar area. A click unpacks the tag, queries every
 * calendar event title into Home.cachedCursor, and addEventIfAbsent then either reports a
 * duplicate or asks for confirmation before inserting through the calendar provider. The click
 * handler casts the context to VratAndUpavasActivity, so the calendar action works only when the
 * adapter is built with that activity.
 */
package com.zenrivik.mpanchang.adapter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.provider.CalendarContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.Home;
import com.zenrivik.mpanchang.activity.VratAndUpavasActivity;
import com.zenrivik.mpanchang.model.almanac.Detail;
import com.zenrivik.mpanchang.util.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AmavasyaAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<Detail> items;
    /**
     * Highest position animated so far. Starting at -1 lets row 0 animate, and rows scrolled back
     * into view at or below this value do not animate again.
     */
    private int lastAnimatedPosition = -1;

    /**
     * Calendar row id written into every inserted event.
     */
    long calendarId = 1;
    /**
     * One Calendar is shared by all confirmations, so confirmAddEvent clears it before setting any
     * fields.
     */
    Calendar calendar;
    long eventMillis = 0;
    /**
     * These are overwritten for each bound row; they matter only as the values written into that
     * row's tag.
     */
    int month = 0, day = 0, year = 0;

    /**
     * Cleared at the start of each check and set only when a calendar title matches.
     */
    String matchedTitle = "";
    AlertDialog.Builder addToCalendarDialog;

    public AmavasyaAdapter(Context context, ArrayList<Detail> items) {
        calendar = Calendar.getInstance();
        this.context = context;
        this.items = items;
    }

    /**
     * The positive button needs no action of its own, because AlertDialog dismisses itself on any
     * button press.
     */
    private void showMessageDialog(int message, String btnText) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setMessage(message);
        adb.setTitle(R.string.add_to_calendar);
        adb.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = adb.create();
        alert.show();
    }

    private void animateItem(View viewToAnimate, int position) {
        // Only positions beyond the highest seen so far animate, so scrolling down slides new rows
        // in from the left, while scrolling up does not.
        if (position > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }

    // Reads all event titles from the cached calendar cursor and closes it.
    private boolean isEventExistsInCalendar(String title) {
        ArrayList<String> addEventList = new ArrayList<String>();
        boolean isExists = false;
        matchedTitle = "";
        while (Home.cachedCursor.moveToNext()) {
            addEventList.add(Home.cachedCursor.getString(1));
        }
        Home.cachedCursor.close();

        // Column 1 is TITLE in the projection built by the click listener, and the comparison
        // ignores case. Since the cursor is drained and closed above, each check needs the fresh
        // query made on that click.
        for (int p = 0; p < addEventList.size(); p++) {
            if (title.equalsIgnoreCase(addEventList.get(p))) {
                matchedTitle = addEventList.get(p);
            }

        }
        // True only when some non-empty event title equals the argument, ignoring case.
        if (!matchedTitle.equalsIgnoreCase("")) {
            if (matchedTitle.equalsIgnoreCase(title)) {
                isExists = true;
            }
        }
        return isExists;
    }

    /**
     * Any exception from the check or the dialog setup is printed, and the click then ends with no
     * dialog shown.
     */
    private void addEventIfAbsent(String localeTitle_, String day1, String month_, String year_) {
        try {
            if (isEventExistsInCalendar(localeTitle_)) {
                showMessageDialog(R.string.event_already_added, "Dismiss");
            } else {
                confirmAddEvent(localeTitle_, day1, month_, year_);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Only the OK button writes to the calendar, so cancelling leaves it unchanged; the date
     * strings are parsed only when OK is pressed.
     */
    private void confirmAddEvent(final String localetitle_, final String day, final String month_, final String year) {
        try {
            addToCalendarDialog = new AlertDialog.Builder(context);
            addToCalendarDialog.setMessage(R.string.would_add_to_cal_txt);
            addToCalendarDialog.setTitle(R.string.add_to_calendar);
            addToCalendarDialog.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // clear resets every field, which leaves the time at midnight, before the zone
                    // is set to UTC.
                    calendar.clear();
                    calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // Calendar months are zero-based, so a month string "05" becomes 4.
                    calendar.set(Calendar.MONTH, (Integer.parseInt(month_) - 1));
                    calendar.set(Calendar.YEAR, Integer.parseInt(year));
                    // Leading zeros are stripped first, so "07" becomes 7. The time of day is
                    // midnight UTC, as required for all-day events.
                    calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day.replaceAll("^0+", "").trim()));
                    String Title = localetitle_;
                    eventMillis = calendar.getTimeInMillis();
                    ContentResolver cr = context.getContentResolver();
                    ContentValues values = new ContentValues();
                    values.put(CalendarContract.Events.TITLE, Title);
                    values.put(CalendarContract.Events.DESCRIPTION, Title);
                    // DTEND is one day after DTSTART, and ALL_DAY is 1, so the event covers a single day.
                    values.put(CalendarContract.Events.DTSTART, eventMillis);
                    // The 24L keeps the product a long: 86,400,000 ms are added to the start.
                    values.put(CalendarContract.Events.DTEND, eventMillis + 24L * 60 * 60 * 1000);
                    values.put(CalendarContract.Events.ALL_DAY, 1);
                    values.put(CalendarContract.Events.HAS_ALARM, false);
                    values.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
                    values.put(CalendarContract.Events.EVENT_COLOR, context.getResources().getColor(R.color.colorAccent));
                    values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
                    values.put(CalendarContract.Events.LAST_SYNCED, false);
                    // The row uri returned by insert is not used.
                    cr.insert(CalendarContract.Events.CONTENT_URI, values);

                    showMessageDialog(R.string.add_events_successfully, context.getResources().getString(R.string.ok));
                }
            });
            addToCalendarDialog.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = addToCalendarDialog.create();
            alert.show();

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The tag is label/second date field/first date field/year, as built in
                // bindViewHolder, so part2 becomes the day and part3 the month. A title
                // "05/09/<year>" gives the tag "label/9/5/<year>", that is day 9 of month 5. The
                // label must not contain a slash, or the split would shift the fields.
                String tagList_ = (String) v.getTag();

                try {
                    String[] parts = tagList_.split("/");
                    String part1 = parts[0];
                    String part2 = parts[1];
                    String part3 = parts[2];
                    String part4 = parts[3];
                    String[] projection = new String[]{CalendarContract.Events._ID, CalendarContract.Events.TITLE};
                    VratAndUpavasActivity activity = (VratAndUpavasActivity) context;
                    // On API 23 and up, the query and the check run only when
                    // requestCalendarPermission returns true.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (activity.requestCalendarPermission()) {
                            Home.cachedCursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, projection, null, null, null);
                            addEventIfAbsent(part1, part2, part3, part4);
                        }
                    } else {
                        Home.cachedCursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, projection, null, null, null);
                        addEventIfAbsent(part1, part2, part3, part4);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    };

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself, while parent still
     * supplies the layout params.
     */
    public AmavasyaAdapter.AmavasyaViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.amavasya_data,
                parent, false);
        return new AmavasyaViewHolder(view);
    }

    /**
     * Reads the input as month/day/year by swapping the first two fields and parsing as
     * dd/MM/yyyy, so "05/09/<year>" becomes the 9th of May. It returns null on a ParseException,
     * and input with fewer than three fields throws ArrayIndexOutOfBoundsException.
     */
    public Date parseDate(String date) {

        String[] parts = date.split("/");
        String part1 = parts[1]; // day
        String part2 = parts[0]; // month
        String part3 = parts[2]; // year

        String temp_date = part1 + "/" + part2 + "/" + part3;

        SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date_ = null;
        try {
            date_ = inputFormat.parse(temp_date);
        } catch (ParseException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return date_;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((AmavasyaViewHolder) viewHolder, position);
    }

    public void bindViewHolder(AmavasyaViewHolder commentlistAdapter, int position) {
        // Date.toString has the fixed form "EEE MMM dd HH:mm:ss zzz yyyy" with English names, so
        // whitespace field 2 is the two-digit day, field 1 the month abbreviation and field 0 the
        // weekday abbreviation, as used below.
        commentlistAdapter.dateText.setText("" + parseDate(items.get(position).getTitle()).toString().split("\\s")[2]);
        try {
            commentlistAdapter.monthText.setText("" + AppUtils.getFullMonthName(context, parseDate(items.get(position).getTitle()).toString().split("\\s")[1]));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        commentlistAdapter.lunisolarMonthText.setText(items.get(position).getNote() + " " + context.getString(R.string.amavasya));
        try {
            commentlistAdapter.dayNameText.setText("" + AppUtils.getWeekdayFullName(context, parseDate(items.get(position).getTitle()).toString().split("\\s")[0]));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Even positions get two_side_rouonded2 and odd positions two_sides_rounded, so row
        // backgrounds alternate.
        if ((position % 2) != 1) {
            commentlistAdapter.altColorLayout.setBackground(context.getResources().getDrawable(R.drawable.two_side_rouonded2));
        } else {
            commentlistAdapter.altColorLayout.setBackground(context.getResources().getDrawable(R.drawable.two_sides_rounded));
        }
        // add animation in recycler view
        animateItem(commentlistAdapter.itemView, position);
        try {
            // The field stored in month is the title's second field and the one in day is its
            // first. The tag keeps that order, which the click listener reads back as day and then
            // month. parseInt also drops leading zeros, so "09" becomes 9.
            String[] parts = items.get(position).getTitle().split("/");
            month = Integer.parseInt(parts[1]);
            day = Integer.parseInt(parts[0]);
            year = Integer.parseInt(parts[2]);


            String tagList_ = commentlistAdapter.lunisolarMonthText.getText().toString() + "/" + month + "/" + day + "/" + year;
            commentlistAdapter.addToCalendarLayout.setTag(tagList_);
            commentlistAdapter.addToCalendarLayout.setOnClickListener(itemClickListener);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Looks up the row's views once for each inflated amavasya_data layout, so binding does not
     * repeat findViewById.
     */
    public class AmavasyaViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        TextView monthText;
        RelativeLayout altColorLayout, addToCalendarLayout;
        TextView lunisolarMonthText, dayNameText;

        public AmavasyaViewHolder(View v) {
            super(v);

            dateText = (TextView) v.findViewById(R.id.amavasya_date);
            monthText = (TextView) v.findViewById(R.id.amavasya_month);
            lunisolarMonthText = (TextView) v.findViewById(R.id.LuniSolarMonthName);
            dayNameText = (TextView) v.findViewById(R.id.dayName);
            altColorLayout = (RelativeLayout) v.findViewById(R.id.relative_altcolor);
            addToCalendarLayout = (RelativeLayout) v.findViewById(R.id.addTo_Cal_relative);
        }
    }
}
