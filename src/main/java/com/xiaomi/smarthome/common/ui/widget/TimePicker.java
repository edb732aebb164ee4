/*
 * Combines three NumberPickers built in code into an hour, minute and AM/PM selector, with the
 * chosen time held as currentHour (0 to 23) and currentMinute. A shared value-change listener
 * turns the wheels back into that 24-hour state after any user scroll and notifies the listener.
 * updateSpinners goes the other way, setting the wheels from the state whenever the mode or the
 * hour is changed in code. The 24-hour mode starts from the system setting and can be overridden
 * with setIs24HourView.
 */
package com.xiaomi.smarthome.common.ui.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.xiaomi.common.R;

/**
 * 时间选择：时、分、上午/下午三个滚轮。小时按 0-23 保存，12 小时制时滚轮显示 1-12。
 */
public class TimePicker extends LinearLayout {
    private NumberPicker hourSpinner;
    private NumberPicker minuteSpinner;
    private NumberPicker amPmSpinner;
    private int currentHour;
    private int currentMinute;
    private boolean is24HourView;
    private OnTimeChangedListener onTimeChangedListener;

    public interface OnTimeChangedListener {
        void onTimeChanged(TimePicker timePicker, int hour, int minute);
    }

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        hourSpinner = addSpinner(context);
        minuteSpinner = addSpinner(context);
        amPmSpinner = addSpinner(context);
        minuteSpinner.setMinValue(0);
        minuteSpinner.setMaxValue(59);
        minuteSpinner.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Pads single digits, e.g. 5 is shown as 05.
                return value < 10 ? "0" + value : String.valueOf(value);
            }
        });
        amPmSpinner.setMinValue(0);
        amPmSpinner.setMaxValue(1);
        amPmSpinner.setDisplayedValues(new String[]{context.getString(R.string.common_am), context.getString(R.string.common_pm)});
        // Read after the wheels exist but before updateSpinners, which uses it to choose the hour
        // range.
        is24HourView = DateFormat.is24HourFormat(context);

        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int hour = hourSpinner.getValue();
                if (!is24HourView) {
                    // The 1 to 12 wheel maps 12 to 0 before the PM offset is added, e.g. 12 with
                    // AM gives 0, 12 with PM gives 12, and 3 with PM gives 15.
                    hour = hour % 12 + (amPmSpinner.getValue() == 1 ? 12 : 0);
                }
                currentHour = hour;
                currentMinute = minuteSpinner.getValue();
                // Any user change on any wheel reaches the listener, even when the resulting time
                // equals the previous one.
                onTimeChanged();
            }
        };
        hourSpinner.setOnValueChangedListener(listener);
        minuteSpinner.setOnValueChangedListener(listener);
        amPmSpinner.setOnValueChangedListener(listener);
        // With no time set yet, this starts the wheels at hour 0 and minute 0, which 12-hour mode
        // shows as 12 AM.
        updateSpinners();
    }

    private NumberPicker addSpinner(Context context) {
        NumberPicker picker = new NumberPicker(context);
        // Blocks focus on the picker's inner text field, so wheels are changed by scrolling rather
        // than by typing.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return picker;
    }

    /**
     * The range is set before the value because NumberPicker clamps a value to its current range,
     * e.g. hour 13 shows as 1 only after the range becomes 1 to 12.
     */
    private void updateSpinners() {
        if (is24HourView) {
            hourSpinner.setMinValue(0);
            hourSpinner.setMaxValue(23);
            hourSpinner.setValue(currentHour);
        } else {
            hourSpinner.setMinValue(1);
            hourSpinner.setMaxValue(12);
            hourSpinner.setValue(currentHour % 12 == 0 ? 12 : currentHour % 12);
        }
        // AM/PM is set in both modes, so it stays correct if the mode is switched later.
        amPmSpinner.setValue(currentHour >= 12 ? 1 : 0);
        minuteSpinner.setValue(currentMinute);
    }

    private void onTimeChanged() {
        if (onTimeChangedListener != null) {
            onTimeChangedListener.onTimeChanged(this, currentHour, currentMinute);
        }
    }

    public void setIs24HourView(boolean is24HourView) {
        if (this.is24HourView == is24HourView) {
            // Returning early on the same mode keeps the wheels from being reset.
            return;
        }
        this.is24HourView = is24HourView;
        updateSpinners();
    }

    public void setAmPmSpinnerVisibility(int visibility) {
        // Hiding this wheel does not change how hours are read; in 12-hour mode its value still
        // adds the PM offset.
        amPmSpinner.setVisibility(visibility);
    }

    public void setMinuteSpinnerVisibility(int visibility) {
        minuteSpinner.setVisibility(visibility);
    }

    /**
     * 小时改变时回调监听，与原小时相同则不回调。
     */
    public void setCurrentHour(int hour) {
        if (hour == currentHour) {
            return;
        }
        currentHour = hour;
        // The wheels are updated before the listener runs, so the listener sees them already at
        // the new hour.
        updateSpinners();
        onTimeChanged();
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        this.onTimeChangedListener = listener;
    }
}
