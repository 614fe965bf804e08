package com.obrinor.app.component.whilepicker.picker;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinor.app.component.whilepicker.popup.ConfirmPopup;
import com.obrinor.app.component.whilepicker.weidgits.WheelView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * A year, month and day selector. Months and days are two digits ("01"), and the day wheel
 * follows the chosen year and month (February 2000 has 29 days).
 */
public class DatePicker extends WheelPicker {
    private ArrayList<String> years = new ArrayList<String>();
    private ArrayList<String> months = new ArrayList<String>();
    private ArrayList<String> days = new ArrayList<String>();
    private String yearLabel = "年";
    private String monthLabel = "月";
    private String dayLabel = "日";
    private int selectedYearIndex = 0;
    private int selectedMonthIndex = 0;
    private int selectedDayIndex = 0;
    private OnYearMonthDayPickListener onDatePickListener;
    WheelView dayView;

    public DatePicker(Activity activity) {
        super(activity);
        for (int i = 1; i <= 12; i++) {
            months.add(fillZero(i));
        }
    }

    private static String fillZero(int number) {
        return number < 10 ? "0" + number : String.valueOf(number);
    }

    /**
     * Years from startYear to endYear, both included.
     */
    public void setRange(int startYear, int endYear) {
        years.clear();
        for (int i = startYear; i <= endYear; i++) {
            years.add(String.valueOf(i));
        }
    }

    /**
     * A year outside the range selects the first year. Applied the next time the content is
     * built, i.e. at show().
     */
    public void setSelectedItem(int year, int month, int day) {
        selectedYearIndex = Math.max(0, years.indexOf(String.valueOf(year)));
        selectedMonthIndex = month - 1;
        selectedDayIndex = day - 1;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener onDatePickListener) {
        this.onDatePickListener = onDatePickListener;
    }

    /**
     * Fills the day list for the selected year and month, keeping the selected day within it.
     */
    private void fillDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Integer.parseInt(years.get(selectedYearIndex)), selectedMonthIndex, 1);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        days.clear();
        for (int i = 1; i <= maxDay; i++) {
            days.add(fillZero(i));
        }
        selectedDayIndex = Math.min(selectedDayIndex, maxDay - 1);
    }

    @Override
    protected View initContentView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);

        WheelView yearView = addWheel(layout, yearLabel);
        WheelView monthView = addWheel(layout, monthLabel);
        dayView = addWheel(layout, dayLabel);

        yearView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                selectedYearIndex = selectedIndex;
                refreshDays();
            }
        });
        monthView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                selectedMonthIndex = selectedIndex;
                refreshDays();
            }
        });
        dayView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
                selectedDayIndex = selectedIndex;
            }
        });
        // The year and month wheels report their selection at once, which fills the day wheel.
        yearView.setItems(years, selectedYearIndex);
        monthView.setItems(months, selectedMonthIndex);
        return layout;
    }

    private void refreshDays() {
        fillDays();
        dayView.setItems(days, selectedDayIndex);
    }

    private WheelView addWheel(LinearLayout layout, String label) {
        WheelView wheelView = new WheelView(activity);
        wheelView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        wheelView.setTextSize(textSize);
        wheelView.setTextColor(textColorNormal, textColorFocus);
        wheelView.setLineVisible(lineVisible);
        wheelView.setLineColor(lineColor);
        wheelView.setOffset(offset);
        layout.addView(wheelView);

        TextView labelView = new TextView(activity);
        labelView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        labelView.setTextSize(textSize);
        labelView.setTextColor(textColorFocus);
        labelView.setText(label);
        layout.addView(labelView);
        return wheelView;
    }

    @Override
    protected void setContentViewAfter(View contentView) {
        super.setContentViewAfter(contentView);
        super.setOnConfirmListener(new ConfirmPopup.OnConfirmListener() {
            @Override
            public void onConfirm() {
                if (onDatePickListener != null) {
                    onDatePickListener.onDatePicked(years.get(selectedYearIndex), months.get(selectedMonthIndex), days.get(selectedDayIndex));
                }
            }
        });
    }

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }
}
