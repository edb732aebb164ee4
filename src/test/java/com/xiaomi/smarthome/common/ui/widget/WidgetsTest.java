/*
 * Robolectric tests for the common custom widgets: the title bar, settings rows, input row, error
 * and empty views, and the time picker. Views are built directly, some with attribute sets from
 * Robolectric.buildAttributeSet. Their child views are read by id, and clicks are recorded by name
 * into one shared events list. Each test ends by comparing that list, so it checks both which
 * listeners ran and their order.
 */
package com.xiaomi.smarthome.common.ui.widget;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.xiaomi.common.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private Activity activity;
    /**
     * A new list for each test method, because JUnit 4 makes a new instance per method.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Returns a listener that appends name, so several views can share the events list and their
     * click order can be asserted.
     */
    private View.OnClickListener record(final String name) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                events.add(name);
            }
        };
    }

    /**
     * The id must name a TextView under parent, or the cast or the null view throws.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void titleBarTakesItsTitleAndRunsBothButtons() {
        XMTitleBar bar = new XMTitleBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.barTitle, "意见反馈").addAttribute(R.attr.barRightText, "发送").build());
        assertEquals("意见反馈", text(bar, R.id.title_bar_title));
        bar.setupTitleText("编辑地址");
        assertEquals("编辑地址", text(bar, R.id.title_bar_title));
        bar.setLeftClickListener(record("back"));
        bar.setRightClickListener(record("send"));
        bar.findViewById(R.id.btn_back).performClick();
        bar.findViewById(R.id.title_bar_right).performClick();
        assertEquals(Arrays.asList("back", "send"), events);
        // A bar built with no attributes is expected to hide its right text view.
        assertEquals(View.GONE, new XMTitleBar(activity).findViewById(R.id.title_bar_right).getVisibility());
    }

    @Test
    public void settingsRowShowsTextsAndItsSwitchFollowsTheRow() {
        SettingsItemView item = new SettingsItemView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.itemTitle, "微信绑定").addAttribute(R.attr.itemSwitch, "true").build());
        assertEquals("微信绑定", text(item, R.id.settings_item_title));
        // With itemSwitch set, the test expects the arrow hidden.
        assertEquals(View.GONE, item.findViewById(R.id.settings_item_arrow).getVisibility());
        item.setSubTitle("已绑定");
        item.setInfo("新版本1.2");
        assertEquals("新版本1.2", item.getInfoView().getText().toString());
        // An empty subtitle is expected to hide the subtitle view, not just clear it.
        item.setSubTitle("");
        assertEquals(View.GONE, item.findViewById(R.id.settings_item_subtitle).getVisibility());
        item.setRedpointerViewVisible(true);
        assertEquals(View.VISIBLE, item.findViewById(R.id.settings_item_redpoint).getVisibility());

        // The state is set before the listener is attached, so this call produces no event.
        item.setChecked(true);
        item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                events.add("checked " + isChecked);
            }
        });
        // Clicking the row flips the switch from true to false and gives "checked false". The
        // later setChecked(true) is expected to stay silent, so the list holds that one event.
        item.performClick();
        item.setChecked(true);
        assertEquals(Arrays.asList("checked false"), events);
    }

    @Test
    public void inputRowKeepsTextHintStyleEmptiesItAndAFixedRowPassesClicks() {
        SettingsItemInputView area = new SettingsItemInputView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.inputLabel, "所在地区").addAttribute(R.attr.inputHint, "省市区")
                .addAttribute(R.attr.inputEditable, "false").build());
        EditText field = (EditText) area.findViewById(R.id.settings_input_field);
        area.setInputText("选择地区");
        // Hint style is expected to move the current text into the hint and leave getInputText
        // empty.
        area.showHintStyle();
        assertEquals("", area.getInputText());
        assertEquals("选择地区", field.getHint().toString());
        area.setInputText("北京 北京市 东城区");
        // Normal style is expected to keep the text and restore the inputHint attribute, "省市区", as
        // the hint.
        area.showNormalStyle();
        assertEquals("北京 北京市 东城区", area.getInputText());
        assertEquals("省市区", field.getHint().toString());

        area.setOnClickListener(record("row"));
        // Because inputEditable is false, a click on the field itself is expected to reach the
        // row's listener.
        field.performClick();
        assertEquals(Arrays.asList("row"), events);
    }

    @Test
    public void errorAndEmptyViewsShowTheirTextsAndRunTheirButtons() {
        CommonErrorView error = new CommonErrorView(activity);
        // A negative code with an empty message is expected to fall back to the common_load_failed
        // string.
        error.showError(-1, "");
        assertEquals(activity.getString(R.string.common_load_failed), text(error, R.id.common_error_message));
        error.showError(500, "服务器繁忙");
        assertEquals("服务器繁忙", text(error, R.id.common_error_message));
        // Only containment of "500" is checked, so any wording around the code passes.
        assertTrue(text(error, R.id.common_error_code).contains("500"));
        error.setOnRetryClickListener(record("retry"));
        error.findViewById(R.id.common_error_retry).performClick();

        CommonEmptyView empty = new CommonEmptyView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.emptyText, "还没有收货地址").addAttribute(R.attr.emptyButtonText, "新增地址").build());
        assertEquals("还没有收货地址", text(empty, R.id.common_empty_text));
        empty.setOnButtonClickListener(record("add"));
        empty.findViewById(R.id.common_empty_button).performClick();
        assertEquals(Arrays.asList("retry", "add"), events);
    }

    @Test
    public void timePickerReportsHourChanges() {
        TimePicker picker = new TimePicker(activity);
        picker.setAmPmSpinnerVisibility(View.GONE);
        picker.setMinuteSpinnerVisibility(View.GONE);
        picker.setIs24HourView(true);
        picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                events.add(hour + ":" + minute);
            }
        });
        // The repeated call with the same hour is expected to give no second event, so only "22:0"
        // is recorded for the pair.
        picker.setCurrentHour(22);
        picker.setCurrentHour(22);
        NumberPicker hours = (NumberPicker) picker.getChildAt(0);
        assertEquals(22, hours.getValue());
        // Child 1 is expected GONE after setMinuteSpinnerVisibility(View.GONE).
        assertEquals(View.GONE, picker.getChildAt(1).getVisibility());

        // 12 小时制：下午 8 点是 20 点
        picker.setIs24HourView(false);
        // In 12-hour view, hour 22 shows as 10 on the hour spinner.
        assertEquals(10, hours.getValue());
        hours.setValue(8);
        // NumberPicker.setValue does not call its change listener, so the test reads the private
        // mOnValueChangeListener field by reflection. It then calls the listener with old value 10
        // and new value 8, as a user change would. That field name belongs to the framework, and
        // the test breaks if it differs.
        NumberPicker.OnValueChangeListener listener = org.robolectric.util.ReflectionHelpers.getField(hours, "mOnValueChangeListener");
        listener.onValueChange(hours, 10, 8);
        // 8 in the afternoon half gives hour 20, so the second event is "20:0".
        assertEquals(Arrays.asList("22:0", "20:0"), events);
    }
}
