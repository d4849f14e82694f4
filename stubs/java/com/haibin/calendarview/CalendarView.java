// Stand-in for CalendarView (com.haibin:calendarview, a fork of it; not served here):
// a month grid (months 1..12) that marks the scheme days and the selected day; a tap on a day
// selects it. setCurMonth is the fork's month scroll.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CalendarView extends View {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Calendar> schemes = new ArrayList<>();
    private int curYear;
    private int curMonth;
    private int selectYear;
    private int selectMonth;
    private int selectDay;
    private OnDateChangeListener dateChangeListener;
    private OnDateSelectedListener dateSelectedListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar now = java.util.Calendar.getInstance();
        curYear = now.get(java.util.Calendar.YEAR);
        curMonth = now.get(java.util.Calendar.MONTH) + 1;
        float density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(14 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
        markPaint.setColor(Color.rgb(0x2f, 0x80, 0xed));
        selectPaint.setColor(Color.argb(0x40, 0x2f, 0x80, 0xed));
    }

    /** Shows the month of the given time, in seconds. */
    public void setCurDate(long timeSeconds) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(timeSeconds * 1000);
        curYear = c.get(java.util.Calendar.YEAR);
        curMonth = c.get(java.util.Calendar.MONTH) + 1;
        invalidate();
    }

    public int getCurYear() {
        return curYear;
    }

    /** Shows the given month of the current year; months past 12 or below 1 roll into the next or previous year. */
    public void setCurMonth(int month) {
        int index = curYear * 12 + (month - 1);
        int year = Math.floorDiv(index, 12);
        int m = Math.floorMod(index, 12) + 1;
        if (year == curYear && m == curMonth) {
            return;
        }
        curYear = year;
        curMonth = m;
        invalidate();
        if (dateChangeListener != null) {
            dateChangeListener.onDateChange(curYear, curMonth, 1, "", format(curYear, curMonth, 1));
        }
    }

    /** Selects the day of the given time, in seconds, and shows its month. */
    public void setSelectDate(long timeSeconds) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(timeSeconds * 1000);
        selectYear = c.get(java.util.Calendar.YEAR);
        selectMonth = c.get(java.util.Calendar.MONTH) + 1;
        selectDay = c.get(java.util.Calendar.DAY_OF_MONTH);
        curYear = selectYear;
        curMonth = selectMonth;
        invalidate();
    }

    public void setSchemeDate(List<Calendar> dates) {
        schemes.clear();
        if (dates != null) {
            schemes.addAll(dates);
        }
        invalidate();
    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        dateChangeListener = listener;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        dateSelectedListener = listener;
    }

    private static String format(int year, int month, int day) {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    private int firstWeekday() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(curYear, curMonth - 1, 1);
        return c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    private int daysInMonth() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(curYear, curMonth - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    private boolean isScheme(int day) {
        for (Calendar s : schemes) {
            if (s.getYear() == curYear && s.getMonth() == curMonth && s.getDay() == day) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int rowHeight = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(width, resolveSize(rowHeight * 6, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 7f;
        float cellH = getHeight() / 6f;
        int offset = firstWeekday();
        int days = daysInMonth();
        for (int day = 1; day <= days; day++) {
            int cell = offset + day - 1;
            float cx = (cell % 7 + 0.5f) * cellW;
            float cy = (cell / 7 + 0.5f) * cellH;
            if (curYear == selectYear && curMonth == selectMonth && day == selectDay) {
                canvas.drawCircle(cx, cy, Math.min(cellW, cellH) * 0.4f, selectPaint);
            }
            canvas.drawText(String.valueOf(day), cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
            if (isScheme(day)) {
                canvas.drawCircle(cx, cy + cellH * 0.3f, cellH * 0.05f, markPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_UP || getWidth() == 0 || getHeight() == 0) {
            return super.onTouchEvent(event);
        }
        int col = (int) (event.getX() / (getWidth() / 7f));
        int row = (int) (event.getY() / (getHeight() / 6f));
        int day = row * 7 + col - firstWeekday() + 1;
        if (day < 1 || day > daysInMonth()) {
            return true;
        }
        selectYear = curYear;
        selectMonth = curMonth;
        selectDay = day;
        invalidate();
        if (dateSelectedListener != null) {
            dateSelectedListener.onDateSelected(curYear, curMonth, day, "", format(curYear, curMonth, day));
        }
        return true;
    }
}
