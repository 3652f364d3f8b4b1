// Stand-in for archit's CalendarDateRangePicker (not served here): a month of days in which two taps pick a date range.
package com.archit.calendardaterangepicker.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateRangeCalendarView extends LinearLayout {
    private final TextView title;
    private final LinearLayout grid;
    private Calendar month = Calendar.getInstance(), selectableStart, selectableEnd, start, end;
    private CalendarListener listener;

    public DateRangeCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        header.addView(monthButton("<", -1));
        header.addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        header.addView(monthButton(">", 1));
        addView(header);
        LinearLayout weekDays = new LinearLayout(context);
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            weekDays.addView(cell(names[(month.getFirstDayOfWeek() - 1 + i) % 7 + 1]), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekDays);
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid);
        drawMonth();
    }

    public void setCurrentMonth(Calendar calendar) {
        month = (Calendar) calendar.clone();
        drawMonth();
    }

    public void setSelectableDateRange(Calendar startDate, Calendar endDate) {
        selectableStart = (Calendar) startDate.clone();
        selectableEnd = (Calendar) endDate.clone();
        drawMonth();
    }

    public void setCalendarListener(CalendarListener calendarListener) {
        listener = calendarListener;
    }

    public void setSelectedDateRange(Calendar startDate, Calendar endDate) {
        start = (Calendar) startDate.clone();
        end = (Calendar) endDate.clone();
        drawMonth();
    }

    private Button monthButton(String text, int step) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            month.add(Calendar.MONTH, step);
            drawMonth();
        });
        return button;
    }

    private TextView cell(String text) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, 24, 0, 24);
        textView.setText(text);
        return textView;
    }

    private void drawMonth() {
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
        grid.removeAllViews();
        Calendar day = (Calendar) month.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        int offset = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
        int cells = (offset + day.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7 * 7;
        day.add(Calendar.DAY_OF_MONTH, -offset);
        LinearLayout row = null;
        for (int i = 0; i < cells; i++) {
            if (i % 7 == 0) {
                row = new LinearLayout(getContext());
                grid.addView(row);
            }
            Calendar date = (Calendar) day.clone();
            boolean inMonth = date.get(Calendar.MONTH) == month.get(Calendar.MONTH);
            TextView dayView = cell(inMonth ? String.valueOf(date.get(Calendar.DAY_OF_MONTH)) : "");
            boolean selectable = inMonth && inRange(date, selectableStart, selectableEnd);
            dayView.setEnabled(selectable);
            dayView.setAlpha(selectable ? 1f : 0.3f);
            if (selectable) dayView.setOnClickListener(v -> onDayClicked(date));
            if (inMonth && start != null && inRange(date, start, end == null ? start : end)) dayView.setBackgroundColor(0x6633B5E5);
            row.addView(dayView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private void onDayClicked(Calendar date) {
        if (start == null || end != null) {
            start = date;
            end = null;
            listener.onFirstDateSelected(start);
        } else {
            boolean earlier = dayKey(date) < dayKey(start);
            end = earlier ? start : date;
            start = earlier ? date : start;
            listener.onDateRangeSelected(start, end);
        }
        drawMonth();
    }

    private static boolean inRange(Calendar date, Calendar from, Calendar to) {
        return from == null || dayKey(date) >= dayKey(from) && dayKey(date) <= dayKey(to);
    }

    private static int dayKey(Calendar calendar) {
        return calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
    }
}
