// Stand-in for android-pickers' DateTimePicker (not served), in the one mode the app passes (3: date
// and 24-hour time): a dialog with year, month, day, hour and minute pickers kept inside the given
// ranges (days follow the month), reporting the pick as strings, two-digit from the month on. Wheel
// looks (lines, weights, button place) are not drawn.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import cn.addapp.pickers.common.LineConfig;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateTimePicker {
    private final Activity activity;
    private final int[] start = {1970, 1, 1, 0, 0};
    private final int[] end = {2100, 12, 31, 23, 59};
    private final int[] selected;
    private final String[] labels = {"年", "月", "日", "时", "分"};
    private String titleText;
    private OnYearMonthDayTimePickListener listener;
    private NumberPicker[] wheels;

    /**
     * The mode is never read: this stub always shows the date wheels with a 24-hour wheel. The
     * library uses it to choose 12-hour time, 24-hour time or no time wheels.
     */
    public DateTimePicker(Activity activity, int mode) {
        this.activity = activity;
        Calendar now = Calendar.getInstance();
        selected = new int[]{now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)};
    }

    public void setDateRangeStart(int year, int month, int day) {
        start[0] = year;
        start[1] = month;
        start[2] = day;
    }

    public void setDateRangeEnd(int year, int month, int day) {
        end[0] = year;
        end[1] = month;
        end[2] = day;
    }

    public void setTimeRangeStart(int hour, int minute) {
        start[3] = hour;
        start[4] = minute;
    }

    public void setTimeRangeEnd(int hour, int minute) {
        end[3] = hour;
        end[4] = minute;
    }

    public void setSelectedItem(int year, int month, int day, int hour, int minute) {
        selected[0] = year;
        selected[1] = month;
        selected[2] = day;
        selected[3] = hour;
        selected[4] = minute;
    }

    /** Units shown after each value; null shows none. */
    public void setLabel(String year, String month, String day, String hour, String minute) {
        labels[0] = year;
        labels[1] = month;
        labels[2] = day;
        labels[3] = hour;
        labels[4] = minute;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    // Wheel looks and linkage of the original; the dialog always keeps days within the month.
    public void setActionButtonTop(boolean top) {
    }

    public void setCanLinkage(boolean canLinkage) {
    }

    public void setWeightEnable(boolean weightEnable) {
    }

    public void setWheelModeEnable(boolean wheelModeEnable) {
    }

    public void setLineConfig(LineConfig lineConfig) {
    }

    public void setOnDateTimePickListener(OnYearMonthDayTimePickListener listener) {
        this.listener = listener;
    }

    public void show() {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        wheels = new NumberPicker[5];
        for (int i = 0; i < 5; i++) {
            final String label = labels[i];
            final boolean padded = i > 0;
            NumberPicker wheel = new NumberPicker(activity);
            wheel.setWrapSelectorWheel(false);
            wheel.setFormatter(v -> (padded ? String.format(Locale.US, "%02d", v) : String.valueOf(v)) + (label == null ? "" : label));
            wheel.setOnValueChangedListener((picker, oldVal, newVal) -> fit());
            wheels[i] = wheel;
            row.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        wheels[0].setMinValue(start[0]);
        wheels[0].setMaxValue(end[0]);
        for (int i = 0; i < 5; i++) {
            if (i > 0) fit();
            wheels[i].setValue(Math.max(wheels[i].getMinValue(), Math.min(wheels[i].getMaxValue(), selected[i])));
        }
        fit();
        new AlertDialog.Builder(activity)
                .setTitle(titleText)
                .setView(row)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    for (NumberPicker wheel : wheels) wheel.clearFocus();
                    if (listener != null) {
                        listener.onDateTimePicked(String.valueOf(wheels[0].getValue()), two(wheels[1]), two(wheels[2]),
                                two(wheels[3]), two(wheels[4]));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Narrows month, day, hour and minute to what the range allows for the values above them. */
    private void fit() {
        int year = wheels[0].getValue();
        boolean atStart = year == start[0];
        boolean atEnd = year == end[0];
        range(wheels[1], atStart ? start[1] : 1, atEnd ? end[1] : 12);
        int month = wheels[1].getValue();
        atStart &= month == start[1];
        atEnd &= month == end[1];
        int days = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        range(wheels[2], atStart ? start[2] : 1, atEnd ? Math.min(end[2], days) : days);
        range(wheels[3], start[3], end[3]);
        int hour = wheels[3].getValue();
        range(wheels[4], hour == start[3] ? start[4] : 0, hour == end[3] ? end[4] : 59);
    }

    private static void range(NumberPicker wheel, int min, int max) {
        int value = wheel.getValue();
        max = Math.max(min, max);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(Math.max(min, Math.min(max, value)));
    }

    private static String two(NumberPicker wheel) {
        return String.format(Locale.US, "%02d", wheel.getValue());
    }

    public interface OnYearMonthDayTimePickListener {
        void onDateTimePicked(String year, String month, String day, String hour, String minute);
    }
}
