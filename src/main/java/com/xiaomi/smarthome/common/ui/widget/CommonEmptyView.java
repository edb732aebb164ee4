/*
 * Inflates an empty-state layout into this vertical, centred LinearLayout and fills it from XML
 * attributes during construction. The text attribute replaces the layout's own text only when it
 * is non-empty. The button becomes visible only when a label is given, and the host attaches its
 * click handler later.
 */
package com.xiaomi.smarthome.common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.common.R;

/**
 * 空页面：图标、文字（emptyText）和可选按钮（emptyButtonText 给了才显示）。
 */
public class CommonEmptyView extends LinearLayout {
    private TextView buttonView;

    public CommonEmptyView(Context context) {
        // The shorter constructors chain to the three-argument one, so all setup happens there.
        this(context, null);
    }

    public CommonEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.common_empty_view, this, true);
        buttonView = (TextView) findViewById(R.id.common_empty_button);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CommonEmptyView);
        String text = ta.getString(R.styleable.CommonEmptyView_emptyText);
        String buttonText = ta.getString(R.styleable.CommonEmptyView_emptyButtonText);
        // Both strings are read into locals before recycle(), because the TypedArray must not be
        // used after that call.
        ta.recycle();
        if (!TextUtils.isEmpty(text)) {
            ((TextView) findViewById(R.id.common_empty_text)).setText(text);
        }
        if (!TextUtils.isEmpty(buttonText)) {
            buttonView.setText(buttonText);
            buttonView.setVisibility(VISIBLE);
        }
    }

    /**
     * The listener is attached even when the button stays hidden, so it fires only if XML gave a
     * label.
     */
    public void setOnButtonClickListener(View.OnClickListener listener) {
        buttonView.setOnClickListener(listener);
    }
}
