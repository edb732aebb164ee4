/*
 * Builds a title bar by inflating a fixed layout into this RelativeLayout, then filling its title
 * and optional right label from XML attributes. Hosts change the title at runtime with
 * setupTitleText and attach handlers to the back and right labels. The bar turns white only when
 * XML sets no background.
 */
package com.xiaomi.smarthome.common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.common.R;

/**
 * 页面标题栏：左侧返回按钮、居中标题、右侧可选按钮（XML 中给了 barRightText 才显示）。
 */
public class XMTitleBar extends RelativeLayout {
    private TextView backView;
    private TextView titleView;
    private TextView rightView;

    public XMTitleBar(Context context) {
        this(context, null);
    }

    public XMTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XMTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.xm_title_bar, this, true);
        // Checked after super has applied the XML attributes, so a background given in XML is
        // kept.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        backView = (TextView) findViewById(R.id.btn_back);
        titleView = (TextView) findViewById(R.id.title_bar_title);
        rightView = (TextView) findViewById(R.id.title_bar_right);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.XMTitleBar);
        titleView.setText(ta.getString(R.styleable.XMTitleBar_barTitle));
        String rightText = ta.getString(R.styleable.XMTitleBar_barRightText);
        ta.recycle();
        // The right label keeps the layout's own state unless a non-empty text is given, and its
        // click listener can be set either way.
        if (!TextUtils.isEmpty(rightText)) {
            rightView.setText(rightText);
            rightView.setVisibility(VISIBLE);
        }
    }

    /**
     * Replaces only the text; a null title is passed straight to setText.
     */
    public void setupTitleText(String title) {
        titleView.setText(title);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightView.setOnClickListener(listener);
    }
}
