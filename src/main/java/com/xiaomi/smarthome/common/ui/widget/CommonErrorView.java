/*
 * Shows a load-failure state inflated into a vertical, centred LinearLayout. The constructor only
 * looks up the message, code and retry views. showError then fills the message and code, and the
 * host wires the retry action through setOnRetryClickListener.
 */
package com.xiaomi.smarthome.common.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.common.R;

/**
 * 加载失败页：图标、错误信息、错误码和重新加载按钮。
 */
public class CommonErrorView extends LinearLayout {
    private TextView messageView;
    private TextView codeView;
    private View retryView;

    public CommonErrorView(Context context) {
        this(context, null);
    }

    public CommonErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.common_error_view, this, true);
        messageView = (TextView) findViewById(R.id.common_error_message);
        codeView = (TextView) findViewById(R.id.common_error_code);
        retryView = findViewById(R.id.common_error_retry);
    }

    /**
     * 显示服务端或网络给出的信息，没有信息时显示默认文案。
     */
    public void showError(int code, String message) {
        // A null or empty message falls back to the common_load_failed string.
        messageView.setText(TextUtils.isEmpty(message) ? getContext().getString(R.string.common_load_failed) : message);
        // The code is formatted into the common_error_code string, so that resource takes one
        // integer argument. The code row stays visible from then on, even for code 0.
        codeView.setText(getContext().getString(R.string.common_error_code, code));
        codeView.setVisibility(VISIBLE);
    }

    public void setOnRetryClickListener(View.OnClickListener listener) {
        // retryView is looked up as a plain View, so any view type in the layout can act as the
        // button.
        retryView.setOnClickListener(listener);
    }
}
