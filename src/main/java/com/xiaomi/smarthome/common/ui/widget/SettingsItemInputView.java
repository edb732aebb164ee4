/*
 * Builds a labelled input row in three steps: shared row styling from SettingsItemView.setupRow,
 * the inflated layout, then label, hint, input type and editability read from XML. The XML hint is
 * kept in a field because showHintStyle overwrites the field's hint with its current text and
 * showNormalStyle puts the stored hint back. A read-only row stops the field from taking focus and
 * forwards taps on it to the row's own click handling.
 */
package com.xiaomi.smarthome.common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.common.R;

/**
 * 表单行：左侧标签，右侧输入框（标签、提示、可否编辑、输入类型来自 XML）。
 * 不可编辑的行显示箭头，点输入框等同点整行（如选择地区）。
 */
public class SettingsItemInputView extends LinearLayout {
    private EditText inputView;
    private CharSequence hint;

    public SettingsItemInputView(Context context) {
        this(context, null);
    }

    public SettingsItemInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsItemInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after super has applied any XML background and padding, so setupRow only fills in
        // what XML left unset.
        SettingsItemView.setupRow(this);
        LayoutInflater.from(context).inflate(R.layout.settings_item_input_view, this, true);
        inputView = (EditText) findViewById(R.id.settings_input_field);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingsItemInputView);
        ((TextView) findViewById(R.id.settings_input_label)).setText(ta.getString(R.styleable.SettingsItemInputView_inputLabel));
        hint = ta.getString(R.styleable.SettingsItemInputView_inputHint);
        inputView.setHint(hint);
        boolean editable = ta.getBoolean(R.styleable.SettingsItemInputView_inputEditable, true);
        // 1 selects a phone keyboard and 2 a numeric one; 0 or any other value keeps the input
        // type from the layout.
        int kind = ta.getInt(R.styleable.SettingsItemInputView_inputKind, 0);
        ta.recycle();

        if (kind == 1) {
            inputView.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (kind == 2) {
            inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        if (!editable) {
            // A non-focusable field never opens the keyboard when tapped. Instead the tap goes to
            // performClick, so a listener set on the whole row handles it.
            inputView.setFocusable(false);
            inputView.setCursorVisible(false);
            inputView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performClick();
                }
            });
            findViewById(R.id.settings_input_arrow).setVisibility(VISIBLE);
        }
    }

    public String getInputText() {
        return inputView.getText().toString();
    }

    public void setInputText(String text) {
        inputView.setText(text);
    }

    /**
     * 把当前文字改作灰色提示显示，输入框本身清空，getInputText 随之为空。
     */
    public void showHintStyle() {
        // Does nothing when the field is empty, so the current hint stays; a second call in a row
        // therefore keeps the text moved by the first.
        if (inputView.length() > 0) {
            inputView.setHint(inputView.getText().toString());
            inputView.setText("");
        }
    }

    /**
     * 回到正常样式：提示恢复为 XML 中的提示。
     */
    public void showNormalStyle() {
        // Restores only the stored hint, not the text that showHintStyle moved into it, so
        // getInputText stays empty until text is set again.
        inputView.setHint(hint);
    }
}
