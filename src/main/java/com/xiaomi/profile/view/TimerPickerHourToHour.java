/*
 * Lets the user pick a range of whole hours with two 24-hour pickers whose minute and AM/PM
 * spinners are hidden. startHour and endHour mirror the pickers. Each picker's change listener
 * stores its hour and rewrites the summary text, and setHourFromTo sets both fields before moving
 * the pickers. getHourFromTo returns the stored pair. The two hours are stored independently, and
 * nothing here compares them.
 */
package com.xiaomi.profile.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.pluginbase.LayoutInflaterManager;
import com.xiaomi.profile.R;
import com.xiaomi.smarthome.common.ui.widget.TimePicker;

public class TimerPickerHourToHour extends LinearLayout {
    private TextView summaryView;
    private TimePicker endPicker;
    private TimePicker startPicker;
    /**
     * Stays 0 until a picker reports a change or setHourFromTo runs.
     */
    private int startHour;
    private int endHour;

    public TimerPickerHourToHour(Context context) {
        this(context, null);
    }

    public TimerPickerHourToHour(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimerPickerHourToHour(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflaterManager.getInstance().getLayoutInflater(getContext()).inflate(R.layout.timer_picker_hour_to_hour, this, true);
        setOrientation(VERTICAL);
        summaryView = (TextView) findViewById(R.id.hour_summary);
        startPicker = (TimePicker) findViewById(R.id.start_picker);
        // Hides minutes and AM/PM so only the hour can be chosen, shown in 24-hour form.
        startPicker.setAmPmSpinnerVisibility(GONE);
        startPicker.setMinuteSpinnerVisibility(GONE);
        startPicker.setIs24HourView(true);
        startPicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                // Only the hour is kept; the minute argument is ignored.
                startHour = hour;
                updateSummary();
            }
        });
        endPicker = (TimePicker) findViewById(R.id.end_picker);
        endPicker.setAmPmSpinnerVisibility(GONE);
        endPicker.setMinuteSpinnerVisibility(GONE);
        endPicker.setIs24HourView(true);
        endPicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                endHour = hour;
                updateSummary();
            }
        });
    }

    /**
     * Both fields are set before either picker moves, so if moving a picker fires its listener,
     * the summary already uses the new values for both ends.
     */
    public void setHourFromTo(int startHour, int endHour) {
        this.startHour = startHour;
        this.endHour = endHour;
        endPicker.setCurrentHour(this.endHour);
        startPicker.setCurrentHour(this.startHour);
    }

    /**
     * Returns a new two-element array each call, e.g. {8, 18} after setHourFromTo(8, 18).
     */
    public int[] getHourFromTo() {
        return new int[]{startHour, endHour};
    }

    /**
     * Hours are not zero-padded: start 8 and end 18 give "8:00~18:00".
     */
    private void updateSummary() {
        summaryView.setVisibility(View.VISIBLE);
        summaryView.setText(startHour + ":00~" + endHour + ":00");
    }
}
