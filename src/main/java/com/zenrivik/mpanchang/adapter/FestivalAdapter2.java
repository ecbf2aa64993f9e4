/*
 * Lists festival dates in a RecyclerView and lets the user copy any one of them into the device
 * calendar as an all-day event. Binding parses each Detail title, read as month/day/year, for the
 * weekday, month name and day shown. It stores the row's shown title plus its date in a '/'-joined
 * tag on the add button. A click splits that tag and queries event titles into the shared
 * Home.cachedCursor; checkEventAndAdd then reads and closes that cursor and either reports a
 * duplicate or asks to insert. The host context must be a VratAndUpavasActivity, since the click
 * handler casts to it for the permission request.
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

public class FestivalAdapter2 extends RecyclerView.Adapter {
    private ArrayList<Detail> festivals;
    private Context context;
    /**
     * Overwritten on each bind and used only to build that row's tag.
     */
    int day;
    int month;
    int year;
    String festivalName;
    String type;
    AlertDialog.Builder dialogBuilder;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    private int lastAnimatedPosition = -1;

    /**
     * Events go into the calendar with this id only when no visible writable calendar is found.
     */
    long calendarId = 1;
    long eventMillis=0;
    /**
     * Shared by all inserts. Each insert clears it and sets day, month and year in UTC, so each
     * event starts at UTC midnight of its date.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Keeps the last matching title found. checkEventAndAdd resets it before each check.
     */
    String matchedTitle = "";


    public FestivalAdapter2(Context context, ArrayList<Detail> festivals, String festivalName, String type) {
        this.context = context;
        
        this.festivalName = festivalName;
        this.type = type;
        this.festivals = festivals;
    }

    public class FestivalViewHolder extends RecyclerView.ViewHolder {
        TextView yearText, monthText, titleText, dayText;
        RelativeLayout backgroundLayout, addToCalendarLayout;

        public FestivalViewHolder(View v) {
            super(v);
            this.yearText = (TextView) v.findViewById(R.id.amavasya_date);
            this.monthText = (TextView) v.findViewById(R.id.amavasya_month);
            this.titleText = (TextView) v.findViewById(R.id.LuniSolarMonthName);
            this.dayText = (TextView) v.findViewById(R.id.dayName);
            this.backgroundLayout = (RelativeLayout) v.findViewById(R.id.relative_altcolor);
            this.addToCalendarLayout = (RelativeLayout) v.findViewById(R.id.addTo_Cal_relative);

        }
    }

    @Override
    public int getItemCount() {
        return festivals.size();
    }

    public FestivalViewHolder inflateViewHolder(ViewGroup parent, int type) {
        View v = LayoutInflater.from(context).inflate(R.layout.amavasya_data, parent, false);
        FestivalViewHolder holder = new FestivalViewHolder(v);
        return holder;
    }


    private View.OnClickListener addToCalendarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            String tag = (String) v.getTag();
            try {
                // For title text 'Diwali' and a Detail title '10/24/2019' the tag is
                // 'Diwali/24/10/2019', so date_day is 24 and date_month is 10. The title text must
                // hold no '/', or every field after it shifts.
                String[] from_date_arr = tag.split("/");

                String date_title = from_date_arr[0];
                String date_day = from_date_arr[1];
                String date_month = from_date_arr[2];
                String date_year = from_date_arr[3];

                String[] projection = new String[]{
                        CalendarContract.Events._ID,
                        CalendarContract.Events.TITLE
                };

                // A failed cast or a parse error lands in the catch below and is only printed, so
                // the click then shows nothing.
                VratAndUpavasActivity vratAndUpavasActivity = (VratAndUpavasActivity) context;
                // On API 23 and up the query runs only if requestCalendarPermission returns true;
                // otherwise this click ends without a dialog.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (vratAndUpavasActivity.requestCalendarPermission()) {
                        // Only _ID and TITLE are fetched, for all events. checkEventAndAdd reads
                        // TITLE as column 1 and must run right after this assignment, because it
                        // consumes and closes the cursor.
                        Home.cachedCursor = context
                                .getContentResolver()
                                .query(CalendarContract.Events.CONTENT_URI, projection,
                                        null, null, null);

                        checkEventAndAdd(date_title, date_day, date_month, date_year);
                    }

                } else {
                    Home.cachedCursor = context
                            .getContentResolver()
                            .query(CalendarContract.Events.CONTENT_URI, projection,
                                    null, null, null);
                    checkEventAndAdd(date_title, date_day, date_month, date_year);
                }

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

        }
    };

    /**
     * Shows a message with one button; the empty handler means the button only closes the dialog,
     * as AlertDialog does on any button tap.
     */
    private void showMessageDialog(int msg, String label) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                context);

        dialogBuilder.setMessage(msg).setTitle(R.string.add_to_calendar);
        dialogBuilder.setPositiveButton(label,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {

                    }
                });
        AlertDialog tithiDialog = dialogBuilder.create();

        tithiDialog.show();
    }

    private void animateItem(View item, int position) {

        // Only positions beyond the highest one animated so far slide in, so scrolling back to
        // earlier rows does not replay the animation.
        if (position > lastAnimatedPosition) {
            Animation animation1 = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            item.startAnimation(animation1);
            lastAnimatedPosition = position;
        }
    }

    private void checkEventAndAdd(final String date_title, final String date_day, final String date_month, final String date_year) {
        try {
            matchedTitle = "";
            ArrayList<String> eventsList = new ArrayList<>();

            // Collects every title before the cursor is closed; a null title is stored as null,
            // and equalsIgnoreCase(null) returns false, so it never matches.
            while (Home.cachedCursor.moveToNext()) {
                eventsList.add(Home.cachedCursor.getString(1));
            }

            Home.cachedCursor.close();

            // Matching is case-insensitive equality of the whole title against events in every
            // calendar on any date, so the same title on another day also counts as added.
            for (int i = 0; i < eventsList.size(); i++) {
                if (date_title.equalsIgnoreCase(eventsList.get(i))) {
                    matchedTitle = eventsList.get(i);
                }
            }


            // An empty matchedTitle means no match was found; any match shows the already-added
            // message instead of the insert dialog.
            if (!matchedTitle.equalsIgnoreCase("") && matchedTitle.equalsIgnoreCase(date_title)) {
                showMessageDialog(R.string.event_already_added, "Dismiss");
            } else {

                showAddEventDialog(date_title, date_day, date_month, date_year);
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Nothing is written until the user taps OK; Cancel only dismisses.
     */
    private void showAddEventDialog(final String date_title, final String date_day, final String date_month, final String date_year) {
        dialogBuilder = new AlertDialog.Builder(
                context);

        dialogBuilder.setMessage(R.string.would_add_to_cal_txt).setTitle(R.string.add_to_calendar);
        dialogBuilder.setPositiveButton(context.getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {

                        // The time zone is set first and clear() then wipes every field, so the
                        // time of day is zero. For example, day 24, month 10 (stored as 9, since
                        // Calendar months start at 0) and year 2019 give 2019-10-24 00:00 UTC.
                        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                        calendar.clear();
                        calendar.set(Calendar.MONTH, Integer.parseInt(date_month) - 1);
                        calendar.set(Calendar.YEAR, Integer.parseInt(date_year));
                        // Leading zeros are stripped and the rest trimmed before the day is
                        // parsed.
                        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date_day.replaceAll("^0+", "").trim()));

                        eventMillis = calendar.getTimeInMillis();
                        ContentResolver cr = context.getContentResolver();
                        ContentValues values = new ContentValues();
                        values.put(CalendarContract.Events.TITLE, date_title);
                        values.put(CalendarContract.Events.DESCRIPTION, date_title);
                        values.put(CalendarContract.Events.DTSTART, eventMillis);
                        // The event spans one day: 24 × 60 × 60 × 1000 = 86,400,000 ms past the
                        // start.
                        values.put(CalendarContract.Events.DTEND, eventMillis + 24L * 60 * 60 * 1000);
                        // The calendar provider expects all-day events in the UTC time zone with
                        // start and end at UTC midnight, which the steps above produce.
                        values.put(CalendarContract.Events.ALL_DAY, 1);
                        values.put(CalendarContract.Events.HAS_ALARM, false);
                        values.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
                        values.put(CalendarContract.Events.EVENT_COLOR, context.getResources().getColor(R.color.colorAccent));
                        // The calendar id comes from FestivalAdapter.findWritableCalendarId, with
                        // calendarId passed as its fallback.
                        values.put(CalendarContract.Events.CALENDAR_ID, FestivalAdapter.findWritableCalendarId(context, calendarId));
                        values.put(CalendarContract.Events.LAST_SYNCED, false);

                        cr.insert(CalendarContract.Events.CONTENT_URI, values);
                        // The success message follows any insert call that returns without an
                        // exception.
                        showMessageDialog(R.string.add_events_successfully, context.getResources().getString(R.string.ok));
                    }
                });
        dialogBuilder.setNegativeButton(context.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog tithiDialog = dialogBuilder.create();

        tithiDialog.show();
    }

    /**
     * Swaps the first two '/' fields before parsing with dd/MM/yyyy, so the input is read as
     * month/day/year: '10/24/2019' becomes '24/10/2019', which is 24 October 2019. It returns null
     * on a parse error, and callers then fail on toString and fall into their catch. Fewer than
     * three fields throws.
     */
    public Date parseDate(String date) {

        String[] parts = date.split("/");

        String month = parts[1];
        String day = parts[0];
        String year = parts[2];

        String eventdate = month + "/" + day + "/" + year;
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date inputText = null;
        try {
            inputText = inputFormat.parse(eventdate);
        } catch (ParseException e) {
            ThrowableExtension.printStackTrace(e);

        }
        return inputText;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder xholder, int position) {
        FestivalViewHolder holder = (FestivalViewHolder) xholder;
        bindViewHolder(holder, position);
    }

    public void bindViewHolder(FestivalViewHolder holder, int position) {
        try {
            // Date.toString has the form 'EEE MMM dd HH:mm:ss zzz yyyy', so split field 0 is the
            // weekday, 1 the month and 2 the day of month. yearText therefore shows the day of
            // month, such as '24' for the example date.
            holder.dayText.setText("" + AppUtils.getWeekdayFullName(context, parseDate(festivals.get(position).getTitle()).toString().split("\\s")[0]));
            holder.yearText.setText("" + parseDate(festivals.get(position).getTitle()).toString().split("\\s")[2]);
            holder.monthText.setText("" + AppUtils.getFullMonthName(context, parseDate(festivals.get(position).getTitle()).toString().split("\\s")[1]));

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // For the satyn_puja type, the title wraps the note in two string resources; other types
        // append festivalName to the note.
        if (type.equalsIgnoreCase("satyn_puja")) {
            holder.titleText.setText(context.getString(R.string.shri_satyanarayan_vrat) + "(" + festivals.get(position).getNote() + "" + context.getString(R.string.purnima) + " )");
        } else {
            holder.titleText.setText(festivals.get(position).getNote() + " " + festivalName);
        }

        try {
            holder.dayText.setText("" + AppUtils.getWeekdayFullName(context, parseDate(festivals.get(position).getTitle()).toString().split("\\s")[0]));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Odd rows get two_sides_rounded and even rows two_side_rouonded2.
        if ((position % 2) == 1) {
            holder.backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.two_sides_rounded));
        } else {
            holder.backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.two_side_rouonded2));
        }
        animateItem(holder.itemView, position);

        try {
            String[] sp = festivals.get(position).getTitle().split("/");
            month = Integer.parseInt(sp[1]);
            day = Integer.parseInt(sp[0]);
            year = Integer.parseInt(sp[2]);

            // Must come after titleText is set, since the tag embeds the shown title. It joins the
            // title, month, day and year with '/' in that order, and the click handler reads them
            // back in that order.
            String festivalName = holder.titleText.getText().toString() + "/" + month + "/" + day + "/" + year;

            holder.addToCalendarLayout.setTag(festivalName);
            // One shared listener serves every row; only the tag tells rows apart.
            holder.addToCalendarLayout.setOnClickListener(addToCalendarClickListener);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

}
