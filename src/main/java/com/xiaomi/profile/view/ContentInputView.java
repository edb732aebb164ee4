/*
 * Builds a two-field text form: a main field with a live length counter and a secondary field
 * capped at 32 characters. The constructor inflates the layout and applies the XML hints and limit
 * through the public setters. A text watcher on each field keeps the counter or the cap up to
 * date. submit then checks, in order, that the main text is not empty, that the secondary text is
 * present when required, that the main text is within maxNumber and that the network is reachable.
 * Only when all of these pass does it hide the keyboard and hand both strings to the listener.
 */
package com.xiaomi.profile.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.pluginbase.LayoutInflaterManager;
import com.xiaomi.profile.R;
import com.xiaomi.profile.utils.NetWorkUtil;
import com.xiaomi.profile.utils.ToastManager;
import com.xiaomi.profile.utils.UIFormatUtil;
import com.xiaomi.smarthome.common.plug.utils.DisplayUtils;

import java.util.Locale;

public class ContentInputView extends RelativeLayout {
    private EditText mainEditText;
    private EditText subEditText;
    private TextView counterView;
    /**
     * Limit on the main text length, used by submit; it stays at 1000 unless setMaxNumber gets a
     * positive value.
     */
    private int maxNumber = 1000;
    /**
     * When true, submit rejects an empty secondary field; setIsContractRequire changes it.
     */
    private boolean contractRequired = true;


    public ContentInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(attrs);
    }

    public ContentInputView(Context context) {
        this(context, null);
    }

    public ContentInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews(AttributeSet attrs) {
        // Inflating with attach=true makes the children reachable by findViewById; this must run
        // before any setter, because the setters use the view fields.
        LayoutInflaterManager.getInstance().getLayoutInflater(getContext()).inflate(R.layout.layout_content_input, this, true);
        setPadding(DisplayUtils.dpToPx(getContext(), 22f), DisplayUtils.dpToPx(getContext(), 35f), DisplayUtils.dpToPx(getContext(), 22f), 0);
        mainEditText = (EditText) findViewById(R.id.mainBody);
        subEditText = (EditText) findViewById(R.id.secondaryBody);
        counterView = (TextView) findViewById(R.id.characterCounter);
        // A view built from code passes null attrs, so the hints stay as laid out and no counter
        // watcher is added until setMaxNumber is called.
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ContentInputView);
            // Looping over getIndexCount visits only the attributes actually written in XML, so
            // setters run only for those.
            int count = ta.getIndexCount();
            for (int i = 0; i < count; i++) {
                int attr = ta.getIndex(i);
                switch (attr) {
                    case R.styleable.ContentInputView_mainHint:
                        setMainHint(ta.getString(R.styleable.ContentInputView_mainHint));
                        break;
                    case R.styleable.ContentInputView_subHint:
                        setSubHint(ta.getString(R.styleable.ContentInputView_subHint));
                        break;
                    case R.styleable.ContentInputView_maxNumber:
                        // Goes through setMaxNumber rather than the field so the counter text and
                        // its watcher are set up as well; 1000 is only a fallback.
                        setMaxNumber(ta.getInt(R.styleable.ContentInputView_maxNumber, 1000));
                        break;
                }
            }
            // Returns the TypedArray to the shared pool; no reads may follow.
            ta.recycle();
        }
        subEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text that is empty after trimming is never truncated, so 40 spaces stay as they
                // are.
                if (TextUtils.isEmpty(s.toString().trim()))
                    return;
                // Pasting 40 characters shows the toast and keeps the first 32; the delete fires
                // this watcher again with length 32, so the toast is not repeated.
                if (s.toString().length() > 32) {
                    ToastManager.getInstance().showInfo(String.format(Locale.getDefault(), getContext().getString(R.string.hint_not_more_than_x_chars), 32));
                    s.delete(32, s.toString().length());
                }
            }
        });
    }

    public void setMainHint(String text) {
        mainEditText.setHint(text);
    }

    public void setSubHint(String text) {
        subEditText.setHint(text);
    }

    public void setMaxNumber(final int number) {
        // Zero or negative values are ignored and the previous limit stays.
        if (number > 0) {
            this.maxNumber = number;
            // The counter starts at zero whatever text the field already holds.
            counterView.setText("0/" + number);
            this.mainEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String content = s.toString();
                    // Typing past the limit is allowed; the counter then reads, for example,
                    // 1005/1000, and only submit rejects it.
                    counterView.setText(content.length() + "/" + number);
                    // Exactly at the limit the counter stays grey; it turns red from limit+1.
                    if (content.length() > number) {
                        counterView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_red_color));
                    } else {
                        counterView.setTextColor(Color.parseColor("#666666"));
                    }
                }
            });
        }

    }


    public String getMainContent() {
        return mainEditText.getText().toString();
    }

    public String getSubContent() {
        return subEditText.getText().toString();
    }

    /**
     * The first failing check shows a toast and ends the call; activity is used only to hide the
     * soft keyboard.
     */
    public void submit(Activity activity, OnSubmitClickListener listener) {
        String mainContent = getMainContent();
        String subContent = getSubContent();
        // This check is not trimmed, so whitespace-only main text gets past it.
        if (TextUtils.isEmpty(mainContent)) {
            ToastManager.getInstance().showInfo(R.string.hint_can_t_be_empty);
            mainEditText.requestFocus();
        } else if (contractRequired && TextUtils.isEmpty(subContent)) {
            subEditText.requestFocus();
            ToastManager.getInstance().showInfo(R.string.txt_contract_notice);
        } else if (mainContent.length() > maxNumber) {
            mainEditText.requestFocus();
            ToastManager.getInstance().showInfo(String.format(Locale.getDefault(), getContext().getString(R.string.hint_not_more_than_x), maxNumber));
        } else if (!NetWorkUtil.isNetworkAvailable(getContext())) {
            ToastManager.getInstance().showInfo(R.string.profile_check_network_settings_and_try_again);
        } else {
            UIFormatUtil.hideSoftInput(activity);
            listener.onSubmit(mainContent, subContent);
        }
    }


    public void setIsContractRequire(boolean isContractRequire) {
        contractRequired = isContractRequire;
    }

    /**
     * Receives the untrimmed text of both fields after validation passes.
     */
    public interface OnSubmitClickListener {
        void onSubmit(String mainBody, String secondBody);
    }
}
