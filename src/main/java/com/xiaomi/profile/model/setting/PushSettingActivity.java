/*
 * Edits the push preferences, which are an on/off switch and an hour range, and stores both in
 * PushSettingCache. Toggling the switch saves the flag and shows or hides the range item. Tapping
 * the range opens a picker dialog loaded with the stored hours, and OK saves the picked hours and
 * redraws the item. showEnabled and showDisabled are the only places that change the switch and
 * the range item on screen.
 */
package com.xiaomi.profile.model.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.xiaomi.common.R;
import com.xiaomi.plugin.XmPluginBaseActivity;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.profile.utils.ToastManager;
import com.xiaomi.profile.utils.UIFormatUtil;
import com.xiaomi.profile.view.TimerPickerHourToHour;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;
import com.xiaomi.smarthome.common.ui.widget.XMTitleBar;

public class PushSettingActivity extends XmPluginBaseActivity {
    private SettingsItemView pushSwitch;
    private SettingsItemView timeItem;
    private TimerPickerHourToHour timePicker;
    private MLAlertDialog timeDialog;
    private PushSettingCache settingCache;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_push_setting);
        XMTitleBar titleBar = (XMTitleBar) findViewById(R.id.title_bar);
        XmPluginHostApi.instance().setTitleBarPadding(titleBar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        pushSwitch = (SettingsItemView)findViewById(R.id.push_switch);
        timeItem = (SettingsItemView)findViewById(R.id.push_time);
        // The picker and its dialog are built once and reused for every tap on the range item.
        timePicker = new TimerPickerHourToHour(this);
        timeDialog = new MLAlertDialog.Builder(this)
                .setView(timePicker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 of getHourFromTo() is saved as the start hour and index 1 as the
                        // finish hour.
                        saveTime(timePicker.getHourFromTo()[0], timePicker.getHourFromTo()[1]);
                    }
                })
                .create();
        settingCache = PushSettingCache.getInstance(this);
        // The stored state is drawn before the switch listener is attached, so this first
        // setChecked does not reach that listener. With nothing stored, isOpen() is true and the
        // range shows 23 to 8.
        if(settingCache.isOpen()) {
            showEnabled();
        } else {
            showDisabled();
        }

        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    settingCache.setOpen(true);
                    showEnabled();
                } else {
                    settingCache.setOpen(false);
                    showDisabled();
                }
            }
        });
        timeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is reset from the cache on every open, so hours changed in the dialog
                // but not confirmed with OK are gone the next time.
                int fromHour = settingCache.getStartTime();
                int toHour = settingCache.getFinishTime();
                timePicker.setHourFromTo(fromHour, toHour);
                timeDialog.show();
            }
        });
    }

    /**
     * Re-reads both hours from the cache each time it runs, so it also serves as the redraw after
     * saveTime.
     */
    private void showEnabled() {
        pushSwitch.setChecked(true);
        int fromHour = settingCache.getStartTime();
        int toHour = settingCache.getFinishTime();
        timeItem.setInfo(UIFormatUtil.formatHourRange(this, fromHour, toHour));
        timeItem.setVisibility(View.VISIBLE);
    }

    /**
     * GONE removes the range item from the layout, but the stored hours stay and reappear when the
     * switch is turned back on.
     */
    private void showDisabled() {
        pushSwitch.setChecked(false);
        timeItem.setVisibility(View.GONE);
    }

    /**
     * Writes both hours and then redraws through showEnabled. Because apply() updates the
     * in-memory preferences at once, showEnabled reads the new values straight back.
     */
    private void saveTime(int startTime, int finishTime) {
        settingCache.setStartTime(startTime);
        settingCache.setFinishTime(finishTime);
        showEnabled();
        
        ToastManager.getInstance().showSuccess(R.string.save_success);
    }
}
