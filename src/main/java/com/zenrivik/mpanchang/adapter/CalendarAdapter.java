/*
 * Supplies the cells of a month grid. Each of dayCount positions takes the CAL record at that
 * position and shows its Gregorian day number, its lunar day and, for tithi 15 or 30, an image in
 * place of the lunar text. The constructor computes the weekday of the first of the month, and
 * getView uses it with the day number and position to style cells of the adjacent months
 * differently from the current month. The first column, the stored selected date and the tithi
 * markers change colors and backgrounds. Cell height and text sizes are scaled from the screen
 * metrics.
 */
package com.zenrivik.mpanchang.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.AstrologyDatabase;
import com.zenrivik.mpanchang.activity.HomeActivity;
import com.zenrivik.mpanchang.model.monthPanchangPojo.CAL;
import com.zenrivik.mpanchang.util.Preferences;
import com.zenrivik.mpanchang.util.TextSizeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalendarAdapter extends BaseAdapter {
    private int dayCount;
    Calendar displayedMonth;
    Context mContext;
    private final int currentDay;
    Calendar calendar = null;
    Calendar firstOfMonth = null;
    public GregorianCalendar today = null;
    ArrayList<CAL> cells = null;
    CAL cell = null;
    int date = 0;
    int month = 0;
    public Calendar baseCalendar = null;
    int selectedDate = 0;
    int firstWeekday = 0;
    int displayedYear = 0;
    AstrologyDatabase activityNavigator = null;
    LayoutInflater inflater = null;
    Preferences preferences = null;
    ProgressDialog progressDialog = null;
    private int screenHeight = 0;
    private int screenWidth = 0;

    /**
     * Keeps one cell's views and the child layout's original background, so a recycled cell can be
     * restored before it is styled again.
     */
    private static class CalendarViewHolder {
        public RelativeLayout cellLayout;
        public RelativeLayout childLayout;
        public TextView dayText;
        public ImageView dayImage = null;
        public TextView lunarText = null;
        public Drawable childBackground = null;
    }

    public CalendarAdapter(Context context, ProgressDialog progressDialog, ArrayList<CAL> cells, GregorianCalendar monthCalendar, int month, int year, int dayCount) {
        this.mContext = context;
        this.progressDialog = progressDialog;
        this.dayCount = dayCount;
        this.firstOfMonth = new GregorianCalendar();
        try {
            // If the metrics cannot be read, both screen dimensions stay 0, and the computed cell
            // height and text sizes are 0 as well.
            initScreenMetrics();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        this.cells = cells;
        this.displayedMonth = monthCalendar;
        this.displayedYear = year;
        this.calendar = this.calendar;
        this.today = (GregorianCalendar) Calendar.getInstance();
        this.baseCalendar = monthCalendar;
        // DAY_OF_MONTH of today.
        this.currentDay = this.today.get(5);
        this.month = month;
        this.activityNavigator = new AstrologyDatabase(context);
        this.inflater = LayoutInflater.from(context);
        this.preferences = Preferences.getInstance(context);
        // Only a day number is stored, so the highlight matches on day number alone and is applied
        // only in the current-month branch of getView.
        this.selectedDate = this.preferences.getInt("SELECT_DATE");
        // first day of the displayed month (5 = DAY_OF_MONTH, 2 = MONTH, 1 = YEAR)
        this.firstOfMonth.set(5, 1);
        // month is 1-based while Calendar months are 0-based, so month 3 sets MONTH to 2.
        this.firstOfMonth.set(2, this.month - 1);
        this.firstOfMonth.set(1, this.displayedYear);
        // 7 = DAY_OF_WEEK
        this.firstWeekday = this.firstOfMonth.get(7);
    }

    private void initScreenMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) this.mContext.getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics);
        this.screenHeight = displayMetrics.heightPixels;
        this.screenWidth = displayMetrics.widthPixels;
    }

    @Override
    public int getCount() {
        return this.dayCount;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cellView;
        CalendarViewHolder holder;
        if (convertView == null) {
            cellView = this.inflater.inflate(R.layout.cal_row, null);
            holder = new CalendarViewHolder();
            holder.dayText = (TextView) cellView.findViewById(R.id.caldate_tv);
            holder.lunarText = (TextView) cellView.findViewById(R.id.hindate_tv);
            holder.cellLayout = (RelativeLayout) cellView.findViewById(R.id.main_relall);
            holder.dayImage = (ImageView) cellView.findViewById(R.id.imag_view);
            holder.childLayout = (RelativeLayout) cellView.findViewById(R.id.childlayout);
            holder.childBackground = holder.childLayout.getBackground();
            try {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.childLayout.getLayoutParams();
                // The cell height is one eighth of the screen width; for example, 1080 px gives
                // 135 px.
                layoutParams.height = this.screenWidth / 8;
                holder.childLayout.setLayoutParams(layoutParams);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            // Unit 0 means the size is in pixels. It is based on 3 percent of the screen height,
            // so 1920 px gives 57, passed through fitTextSize with the view's typeface.
            holder.dayText.setTextSize(0, TextSizeUtils.fitTextSize(holder.dayText.getTypeface(), this.screenHeight * 3 / 100));
            // The lunar text uses 2.2 percent of the screen height; for example, 1920 px gives
            // 42.24 before fitting.
            holder.lunarText.setTextSize(0, TextSizeUtils.fitTextSize(holder.lunarText.getTypeface(), (float) (this.screenHeight * 2.2 / 100.0)));
            cellView.setTag(holder);
        } else {
            holder = (CalendarViewHolder) convertView.getTag();
            cellView = convertView;
        }
        // Because getCount is dayCount, this holds for every position the grid asks for. Otherwise
        // the record from the last drawn cell would be reused.
        if (position < this.dayCount) {
            this.cell = this.cells.get(position);
        }
        try {
            // If the conversion throws, date keeps the value from the previously drawn cell.
            this.date = HomeActivity.ticksToDate(this.cell.getGregorianDate()).getDate();
        } catch (NumberFormatException e) {
            ThrowableExtension.printStackTrace(e);
        }
        holder.dayText.setText("" + this.date);
        int lunarDay = this.cell.getHinduDay();
        int tithi = this.cell.getTithi();
        int secondTithi = this.cell.getSthiti();
        holder.lunarText.setTextColor(this.mContext.getResources().getColor(R.color.enable_date_color));
        // A nonzero sthiti value is shown after the lunar day, separated by a space.
        if (secondTithi != 0) {
            holder.lunarText.setText("" + lunarDay + " " + secondTithi);
        } else {
            holder.lunarText.setText("" + lunarDay);
        }
        // Recycled cells may still carry an image or a selection background from an earlier
        // position, so both are reset here.
        holder.dayImage.setImageDrawable(null);
        holder.childLayout.setBackground(holder.childBackground);
        // Cells are classified by day number and position. For example, if the first of the month
        // falls on Wednesday, firstWeekday is 4, and positions 0 to 2 show days above 1, so they
        // count as the previous month. Position 3 shows day 1 and falls through. Failing that, a
        // day below 16 at position 28 or later, such as day 3 at position 30, counts as the next
        // month. Every other cell counts as the current month.
        if (this.date > 1 && position < this.firstWeekday) {
            // trailing days of the previous month
            holder.cellLayout.setBackground(this.mContext.getResources().getDrawable(R.drawable.grid_cell));
            // Tithi 30 in either field takes precedence and shows the amavasya image. Otherwise
            // tithi 15 in either field shows the poornima image. Either image replaces the lunar
            // text.
            if (tithi != 30 && secondTithi != 30) {
                if (tithi == 15 || secondTithi == 15) {
                    holder.dayImage.setImageResource(R.drawable.poornima_call);
                    holder.lunarText.setText("");
                }
            } else {
                holder.dayImage.setImageResource(R.drawable.amavasya_cal);
                holder.lunarText.setText("");
            }
            holder.dayText.setTextColor(-7829368);
            holder.lunarText.setTextColor(this.mContext.getResources().getColor(R.color.enable_date_color));
        } else if (this.date < 16 && position >= 28) {
            // leading days of the next month
            holder.cellLayout.setBackground(this.mContext.getResources().getDrawable(R.drawable.grid_cell));
            if (tithi != 30 && secondTithi != 30) {
                if (tithi == 15 || secondTithi == 15) {
                    holder.dayImage.setImageResource(R.drawable.poornima_call);
                    holder.lunarText.setText("");
                }
            } else {
                holder.dayImage.setImageResource(R.drawable.amavasya_call);
                holder.lunarText.setText("");
            }
            holder.dayText.setTextColor(-7829368);
            holder.lunarText.setTextColor(this.mContext.getResources().getColor(R.color.enable_date_color));
        } else {
            // Positions 0, 7, 14, 21, 28 and 35 are the first column and get sunday_cell; every
            // other current-month cell gets current_cell.
            if (position != 0 && position != 7 && position != 14 && position != 21 && position != 28 && position != 35) {
                holder.dayText.setTextColor(-16777216);
                holder.cellLayout.setBackground(this.mContext.getResources().getDrawable(R.drawable.current_cell));
            } else {
                holder.dayText.setTextColor(this.mContext.getResources().getColor(R.color.enable_date_color));
                holder.cellLayout.setBackground(this.mContext.getResources().getDrawable(R.drawable.sunday_cell));
            }
            if (this.date == this.selectedDate) {
                holder.childLayout.setBackground(new ColorDrawable(this.mContext.getResources().getColor(R.color.selection_bg)));
            }
            // In the current month, the marker branches also set both text colors, and these
            // override the colors chosen above.
            if (tithi != 30 && secondTithi != 30) {
                if (tithi == 15 || secondTithi == 15) {
                    holder.dayImage.setImageResource(R.drawable.poornima_call);
                    holder.lunarText.setText("");
                    holder.lunarText.setTextColor(-16777216);
                    holder.dayText.setTextColor(-16777216);
                }
            } else {
                holder.dayImage.setImageResource(R.drawable.amavasya_call);
                holder.dayText.setTextColor(-1);
                holder.lunarText.setText("");
                holder.lunarText.setTextColor(-1);
            }
        }
        // first column of the grid
        if (position == 0 || position == 7 || position == 14 || position == 21 || position == 28 || position == 35) {
            // This runs last, so the disabled color wins over every earlier color choice in the
            // first column, including on adjacent-month cells.
            holder.dayText.setTextColor(this.mContext.getResources().getColor(R.color.disable_date_color));
            holder.lunarText.setTextColor(this.mContext.getResources().getColor(R.color.disable_date_color));
        }
        // The dialog is cancelled each time position 10 is bound, which happens once the first
        // rows of the grid are being drawn.
        if (position == 10 && this.progressDialog != null) {
            this.progressDialog.cancel();
        }
        return cellView;
    }
}
