/*
 * Binds one RecyclerView row per CAL day and fills each row with one child view per festival.
 * Tapping a child's name opens that festival's description, and tapping its add control adds the
 * festival to the device calendar. Adding runs in a fixed order. The click handler splits the
 * row's tag into tagParts and festivalName and loads every event title into the shared
 * Home.cachedCursor. checkEventExists then drains and closes that cursor, and only when no title
 * matches does addEventToCalendar ask for confirmation and insert an all-day event. The tapped
 * label, festival name and tag parts live in instance fields, so each later step reads whatever
 * the most recent tap stored.
 */
package com.zenrivik.mpanchang.adapter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.provider.CalendarContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zenrivik.mpanchang.Astromux;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.FestDescription;
import com.zenrivik.mpanchang.activity.FestivalMonthData;
import com.zenrivik.mpanchang.activity.Home;
import com.zenrivik.mpanchang.activity.HomeActivity;
import com.zenrivik.mpanchang.model.monthPanchangPojo.CAL;
import com.zenrivik.mpanchang.model.monthPanchangPojo.Festival;
import com.zenrivik.mpanchang.util.AppConstants;
import com.zenrivik.mpanchang.util.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class FestivalAdapter extends RecyclerView.Adapter<FestivalAdapter.FestivalViewHolder> {

    /**
     * Month is 1-based, since the event calendar sets month - 1. Month and year come only from the
     * constructor; only the day of an added event comes from the CAL date.
     */
    int month;
    int year;
    /**
     * Shared label, reassigned for every child bound and again on each add-to-calendar tap;
     * showConfirmDialog's OK button writes to whichever view it holds last.
     */
    TextView addToCalText;
    ArrayList<CAL> calendars;
    LayoutInflater inflater;
    Context context;
    /**
     * Events go into the calendar with this _ID only when no visible writable calendar is found.
     */
    long calendarId = 1; // calendar the events are inserted into
    /**
     * Set by the add-to-calendar tap from the tag "ticks/name": index 0 is the date ticks and
     * index 1 the festival name. checkEventExists passes the whole array to addEventToCalendar.
     */
    String[] tagParts;
    /**
     * Whitespace-split tokens of Date.toString(), whose first token is the weekday abbreviation,
     * e.g. "Mon".
     */
    String[] dateParts;
    int festivalCount;
    private View separatorView;
    /**
     * Holds the day row's date, weekday and background views, plus the container into which
     * bindFestivalRow appends one child view per festival.
     */
    public class FestivalViewHolder extends RecyclerView.ViewHolder {

        TextView dateText, dayText, nameText;
        LinearLayout rowBackground, festivalsContainer;

        public FestivalViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.fest_date_tv);
            dayText = (TextView) itemView.findViewById(R.id.fest_day_tv);
            nameText = (TextView) itemView.findViewById(R.id.fname_Tv);
            rowBackground = (LinearLayout) itemView.findViewById(R.id.linear_first);
            festivalsContainer = (LinearLayout) itemView.findViewById(R.id.parent_relativeL);
        }
    }

    public FestivalAdapter(Context context, int month, int year, ArrayList<CAL> calendars) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.month = month;
        this.year = year;
        this.calendars = calendars;
    }

    /**
     * Converts ticks of 100 ns each (10,000 per millisecond) into a Date by subtracting epochTicks
     * and dividing. Ticks equal to epochTicks give Date(0), and epochTicks + 10,000 gives a Date
     * one millisecond later. Integer division drops any sub-millisecond remainder.
     */
    public static Date ticksToDate(long ticks) {
        final long epochTicks = 621355968000000000L;
        final long ticksPerMillisecond = 10000;
        long timestamp = (ticks - epochTicks) / ticksPerMillisecond;
        return new Date(timestamp);
    }

    @Override
    public int getItemCount() {
        return calendars.size();
    }

    @Override
    public FestivalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FestivalViewHolder holder, int position) {
        bindFestivalRow(holder, position);
    }

    public FestivalViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.festival_dynamic_row, parent, false);
        return new FestivalViewHolder(view);
    }

    public void bindFestivalRow(final FestivalViewHolder holder, int position) {
        // Binding appends festival children to festivalsContainer without removing old ones.
        // Turning off recycling keeps a reused holder from still showing the previous day's
        // festival views.
        holder.setIsRecyclable(false);
        final CAL item = calendars.get(position);
        String description = "";

        try {
            // Dynamic rows for displaying festivals
            // If day has more than one festival, show more rows in layout for those many festivals
            List<Festival> festivals = item.getFestivals();
            // festivalCount is a field, overwritten on every bind. A null festival list throws
            // here; the row then gets no festival children but still gets its date and background
            // below.
            festivalCount = festivals.size();
            for (int i = 0; i < festivalCount; i++) {
                Festival festival = festivals.get(i);
                View childView = inflater.inflate(R.layout.child_layout, holder.festivalsContainer, false);
                addToCalText = (TextView) childView.findViewById(R.id.addtoCal_tv);
                TextView festivalName = (TextView) childView.findViewById(R.id.fname_Tv);
                RelativeLayout parentClickrl = (RelativeLayout) childView.findViewById(R.id.parent_click_rl);
                RelativeLayout addToCalParent_rl = (RelativeLayout) childView.findViewById(R.id.addTo_Cal_relative);
                final  ProgressBar progressBar = (ProgressBar) childView.findViewById(R.id.progressBar);
                final ImageView imageView = (ImageView) childView.findViewById(R.id.fest_row_icon);
                festivalName.setText(festival.getFestivalName() + "");

                // Eleven comma-joined fields become the name view's tag, which onFestivalClick
                // passes to FestDescription as the "dis" extra.
                description = item.getPurnimantaMonthId() + "," + festival.getTithiId() + "," + festival.getFestivalId() + "," + festival.getFestivalName()
                        + "," + festivals.get(i).getFestivalDescription() + "," + item.getGregorianDate() + "," + item.getPaksha() + "," + item.getSamvatYear() +
                        "," + item.getSamvatName() + "," + item.getTithiName() + "," + item.getPurnimantaMonthName();

                // The image file name is the lowercased description with spaces replaced by
                // underscores, e.g. "Holi Festival" becomes "holi_festival.png". A null
                // description gives an empty name.
                String url=festivals.get(i).getFestivalDescription() == null ? "" : festivals.get(i).getFestivalDescription().toLowerCase();
                String urlReplace=url.replaceAll(" ", "_");

                parentClickrl.setTag(description);
                // onAddToCalendarClick splits this "ticks/name" tag on "/" to recover the date and
                // the event title.
                addToCalParent_rl.setTag(item.getGregorianDate() + "/" + festival.getFestivalName());

                // Loads festivalImageUrl + name + ".png" into the icon and falls back to
                // default_icon2 on failure. The spinner is hidden whichever way the load ends.
                Picasso.with(context)
                        .load(AppConstants.festivalImageUrl+urlReplace.toString()+".png")
                        .error(R.drawable.default_icon2).into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.GONE);
                    }
                });

                parentClickrl.setOnClickListener(onFestivalClick);
                addToCalParent_rl.setOnClickListener(onAddToCalendarClick);
                holder.festivalsContainer.addView(childView);

                // For n festivals this adds n - 1 separators, one after each festival except the
                // last, each 2 px tall.
                if (festivalCount > 1) {
                    // Separating festivals with horizontal lines
                    if (i < festivalCount - 1) {
                        separatorView = new View(context);
                        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        separatorView.setBackgroundColor(context.getResources().getColor(R.color.recyler_back));
                        viewParams.setMargins(20, 0, 25, 0);
                        separatorView.setLayoutParams(viewParams);
                        holder.festivalsContainer.addView(separatorView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, 2));
                    }

                }

            }
        } catch (Exception e) {
            // A failure stops adding further festivals for this day, but the date, weekday and
            // background below are still set.
            ThrowableExtension.printStackTrace(e);
        }

        // Date.toString() in the default zone yields weekday, month, day, time, zone and year
        // tokens. Only the weekday token is used here, and AppUtils maps it to a full name.
        dateParts = ticksToDate(item.getGregorianDate()).toString().split("\\s");
        dayOfMonth = ticksToDate(item.getGregorianDate()).getDate();

        holder.dateText.setText(dayOfMonth + "");

        try {
            holder.dayText.setText(AppUtils.getWeekdayFullName(context, dateParts[0]) + "");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Even positions (0, 2, ...) use two_side_rouonded2 and odd positions use
        // two_sides_rounded, so row backgrounds alternate.
        if (position % 2 != 1) {
            holder.rowBackground.setBackground(context.getResources().getDrawable(R.drawable.two_side_rouonded2));
        } else {
            holder.rowBackground.setBackground(context.getResources().getDrawable(R.drawable.two_sides_rounded));
        }
    }
    int dayOfMonth;
    /**
     * Title of the festival last tapped for adding. It is read when the dialog's OK is pressed and
     * becomes both the event's title and its description.
     */
    String festivalName;
    long eventStartMillis = 0;
    /**
     * Replaced by a fresh UTC calendar on each confirmed add.
     */
    Calendar eventCalendar = java.util.Calendar.getInstance();
    /**
     * An empty value means no matching title has been recorded. It is reset before each check.
     */
    String matchedTitle = ""; // checks if Event is already added to Calendar.

    AlertDialog.Builder alertBuilder;

    /**
     * Opens FestDescription with the tapped view's comma-joined tag as the "dis" extra, then calls
     * AppUtils.sendEvent.
     */
    private View.OnClickListener onFestivalClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String fest = (String) v.getTag();
            context.startActivity(new Intent(context, FestDescription.class).putExtra("dis", fest));
            AppUtils.sendEvent(context, "Hindu Calendar", "Festival Description");
        }
    };

    /**
     * Reads the tapped view's "ticks/name" tag, loads _ID and TITLE for every event in every
     * calendar into Home.cachedCursor, then calls checkEventExists. On API 23 and later it queries
     * only when the host's requestCalendarPermission() returns true; below 23 it queries at once.
     * Astromux.isRunning decides whether the context is cast to HomeActivity or FestivalMonthData,
     * so the adapter must be hosted by the matching activity.
     */
    private View.OnClickListener onAddToCalendarClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String date = (String) v.getTag();
            addToCalText = (TextView) v.findViewById(R.id.addtoCal_tv);
            try {
                tagParts = date.toString().split("/");
                festivalName = tagParts[1];
                // Column order matters: checkEventExists reads index 1, the title.
                final String[] COLS = {CalendarContract.Events._ID, CalendarContract.Events.TITLE};

                if (Astromux.isRunning) {
                    HomeActivity activity = (HomeActivity) context;
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (activity.requestCalendarPermission()) {
                            Home.cachedCursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, COLS, null, null, null);
                            checkEventExists();
                        }
                    } else {
                        Home.cachedCursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, COLS, null, null, null);
                        checkEventExists();
                    }
                } else {
                    FestivalMonthData festiData = (FestivalMonthData) context;
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (festiData.requestCalendarPermission()) {
                            Home.cachedCursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, COLS, null, null, null);
                            checkEventExists();
                        }
                    } else {
                        Home.cachedCursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, COLS, null, null, null);
                        checkEventExists();
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    };

    /**
     * dateInfo[0] is the ticks string. Index 2 of its Date.toString() tokens is the day of month,
     * e.g. "09", which becomes 9 once leading zeros are stripped. Nothing is inserted until the
     * user confirms; cancel only dismisses the dialog.
     */
    private void addEventToCalendar(String[] dateInfo) {
        try {
            final String[] dateValue = ticksToDate(Long.parseLong(dateInfo[0].trim())).toString().split("\\s");
            alertBuilder = new AlertDialog.Builder(context);
            alertBuilder.setMessage(R.string.would_add_to_cal_txt).setTitle(R.string.add_to_calendar);
            alertBuilder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
            // Only month, year and day are set, on a cleared UTC Calendar, so the all-day event
            // starts at UTC midnight.
            eventCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            eventCalendar.clear();
            eventCalendar.set(Calendar.MONTH, month - 1); // Set month. Month is Zero-based
            eventCalendar.set(Calendar.YEAR, year);
            // Example: month = 3 with day token "09" sets MONTH to 2 and DATE to 9, at 00:00 UTC.
            eventCalendar.set(Calendar.DATE, Integer.parseInt(dateValue[2].replaceAll("^0+", "").trim()));
            eventStartMillis = eventCalendar.getTimeInMillis();

            // insert new event to calendar table
            ContentResolver cr = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.TITLE, festivalName);
            values.put(CalendarContract.Events.DESCRIPTION, festivalName);
            // End is UTC midnight of the next day. ALL_DAY makes the event fill the day.
            values.put(CalendarContract.Events.DTSTART, eventStartMillis);
            eventCalendar.add(Calendar.DATE, 1);
            values.put(CalendarContract.Events.DTEND, eventCalendar.getTimeInMillis());
            values.put(CalendarContract.Events.ALL_DAY, 1); // true
            values.put(CalendarContract.Events.HAS_ALARM, false);
            // Stores eventCalendar's zone ID, "UTC", which matches how DTSTART and DTEND were
            // computed.
            values.put(CalendarContract.Events.EVENT_TIMEZONE, eventCalendar.getTimeZone().getID());
            values.put(CalendarContract.Events.EVENT_COLOR, context.getResources().getColor(R.color.colorAccent));
            values.put(CalendarContract.Events.CALENDAR_ID, findWritableCalendarId(context, calendarId));

            cr.insert(CalendarContract.Events.CONTENT_URI, values);
            
            // Notifiy user
            showConfirmDialog(R.string.add_events_successfully, context.getResources().getString(R.string.ok));
			
                }
            });
            alertBuilder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertBuilder.create().show();

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Compares titles case-insensitively against festivalName and adds the event only when no
     * match has been recorded. A null title never matches.
     */
    private void checkEventExists() {
        try {
            matchedTitle = "";
            existingTitles = new ArrayList<String>();
            // Drains every row of the cursor the click handler just stored, then closes it. A null
            // cursor throws, the exception is caught below, and nothing is added.
            while (Home.cachedCursor.moveToNext()) {
                existingTitles.add(Home.cachedCursor.getString(1));
            }

            Home.cachedCursor.close();

            for (int i = 0; i < existingTitles.size(); i++) {
                // Any title equal to festivalName, ignoring case, is recorded as a match. With
                // duplicate titles the last one is kept, which does not change the outcome.
                if (festivalName.equalsIgnoreCase(existingTitles.get(i))) {
                    matchedTitle = existingTitles.get(i);
                }
            }
            if (matchedTitle.equalsIgnoreCase("")) {
                addEventToCalendar(tagParts);
            } else {
                if (matchedTitle.equalsIgnoreCase(festivalName)) {
                    // An event with the same title is already in the calendar
                    showConfirmDialog(R.string.event_already_added, "Dismiss");
                } else {
                    addEventToCalendar(tagParts);
                }
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    ArrayList<String> existingTitles;

    /** The first visible calendar that takes events, else the fallback id; FestivalAdapter2 uses it too. */
    static long findWritableCalendarId(Context context, long fallback) {
        // The selection keeps calendars with CALENDAR_ACCESS_LEVEL >= CAL_ACCESS_CONTRIBUTOR and
        // VISIBLE = 1. With no sort order, the provider decides which qualifying row comes first.
        // A null cursor or no matching rows returns fallback unchanged.
        long id = fallback;
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + ">=? AND " + CalendarContract.Calendars.VISIBLE + "=1",
                new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        }
        return id;
    }

    /**
     * Shows msgId under the add_to_calendar title with a single button labelled OK. Pressing it
     * relabels addToCalText as added_to_calendar, both after a successful insert and when the
     * event was already present.
     */
    private void showConfirmDialog(int msgId, String OK) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(msgId).setTitle(R.string.add_to_calendar);
            builder.setPositiveButton(OK, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Updates addToCalText, the label of the row tapped.
                    addToCalText.setText(context.getString(R.string.added_to_calendar));
                }
            });
            builder.create().show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
