/*
 * Clickable tile showing an icon, a text label and a number badge. initViews inflates the layout,
 * makes the view clickable and centred with a list background, then reads the tagDesc, tagIcon and
 * tagNumber attributes. The badge is shown only when tagNumber is positive. Afterwards setDesc,
 * setIcon and setNumber change the content, and getRedPointView lets callers show or hide the
 * badge.
 */
package com.xiaomi.profile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.common.R;
import com.xiaomi.pluginbase.LayoutInflaterManager;

public class ProfileTag extends RelativeLayout {
    private ImageView iconView;
    private TextView descView;
    private TextView redPointView;

    public ProfileTag(Context context) {
        this(context, null);
    }

    public ProfileTag(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileTag(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(attrs);
    }

    private void initViews(AttributeSet attrs) {
        // Layout and ids come from the profile package R, while the background drawable comes from
        // the imported common R.
        LayoutInflaterManager.getInstance().getLayoutInflater(getContext()).inflate(com.xiaomi.profile.R.layout.layout_profile_tag, this, true);
        descView = (TextView) findViewById(com.xiaomi.profile.R.id.desc);
        redPointView = (TextView) findViewById(com.xiaomi.profile.R.id.redPointView);
        iconView = (ImageView) findViewById(com.xiaomi.profile.R.id.icon);
        setClickable(true);
        // A parent that adds this view with its own params replaces these wrap-content ones.
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setBackgroundResource(R.drawable.common_white_list);
        setGravity(Gravity.CENTER);
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, com.xiaomi.profile.R.styleable.profile_tag);
            String desc = ta.getString(com.xiaomi.profile.R.styleable.profile_tag_tagDesc);
            // Falls back to the platform share icon when tagIcon is absent.
            int icon = ta.getResourceId(com.xiaomi.profile.R.styleable.profile_tag_tagIcon, android.R.drawable.ic_menu_share);
            int number = ta.getInt(com.xiaomi.profile.R.styleable.profile_tag_tagNumber, 0);
            setDesc(desc);
            setIcon(icon);
            // Badge visibility is decided only here; with tagNumber 0 or missing it is GONE.
            if (number > 0) {
                redPointView.setVisibility(VISIBLE);
                setNumber(number);
            } else {
                redPointView.setVisibility(GONE);
            }
            ta.recycle();
        }
    }

    public void setDesc(String desc) {
        descView.setText(desc);
    }

    public void setIcon(int iconId) {
        iconView.setImageResource(iconId);
    }

    /**
     * Changes only the badge text, not its visibility; use getRedPointView to show a badge that
     * was hidden at inflation.
     */
    public void setNumber(int number) {
        redPointView.setText(String.valueOf(number));
    }

    public TextView getRedPointView() {
        return redPointView;
    }
}
