/*
 * Builds a settings row: this LinearLayout is styled through setupRow, its own children are
 * inflated, then title, subtitle, info and the trailing widget are filled from XML attributes. The
 * child count after inflation is recorded so that onFinishInflate can tell which children came
 * from the host XML and move them in front of the trailing switch and arrow. When the switch is
 * enabled, a tap anywhere on the row toggles it, and setChecked changes it without reaching the
 * user's listener. setupRow is shared with SettingsItemInputView so both rows look alike.
 */
package com.xiaomi.smarthome.common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.xiaomi.common.R;

/**
 * 设置行：标题（XML）、副标题、角标、右侧信息、红点，以及开关或箭头。
 * XML 里写在本 View 内的子 View（如头像）放在信息之后、开关或箭头之前。
 */
public class SettingsItemView extends LinearLayout {
    private TextView subTitleView;
    private TextView badgeView;
    private TextView infoView;
    private View redPointView;
    private Switch switchView;
    /**
     * Kept so that setChecked can re-attach the same listener after its silent update.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    /**
     * Starts as the number of layout children. onFinishInflate counts each host child it moves, so
     * afterwards this equals the total child count.
     */
    private int ownChildCount;

    public SettingsItemView(Context context) {
        this(context, null);
    }

    public SettingsItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupRow(this);
        LayoutInflater.from(context).inflate(R.layout.settings_item_view, this, true);
        // Taken right after inflation, before children declared inside this view in XML are added;
        // those arrive later, at the end.
        ownChildCount = getChildCount();
        TextView titleView = (TextView) findViewById(R.id.settings_item_title);
        subTitleView = (TextView) findViewById(R.id.settings_item_subtitle);
        badgeView = (TextView) findViewById(R.id.settings_item_badge);
        infoView = (TextView) findViewById(R.id.settings_item_info);
        redPointView = findViewById(R.id.settings_item_redpoint);
        switchView = (Switch) findViewById(R.id.settings_item_switch);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingsItemView);
        titleView.setText(ta.getString(R.styleable.SettingsItemView_itemTitle));
        setSubTitle(ta.getString(R.styleable.SettingsItemView_itemSubTitle));
        setInfo(ta.getString(R.styleable.SettingsItemView_itemInfo));
        boolean hasSwitch = ta.getBoolean(R.styleable.SettingsItemView_itemSwitch, false);
        boolean hasArrow = ta.getBoolean(R.styleable.SettingsItemView_itemArrow, true);
        ta.recycle();

        // The switch wins over the arrow: the arrow shows only when itemArrow is true (its
        // default) and itemSwitch is false.
        findViewById(R.id.settings_item_arrow).setVisibility(hasArrow && !hasSwitch ? VISIBLE : GONE);
        if (hasSwitch) {
            switchView.setVisibility(VISIBLE);
            // 点整行也切换开关
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchView.toggle();
                }
            });
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 把 XML 中的子 View 移到开关和箭头之前
        int slot = indexOfChild(redPointView) + 1;
        // Insertion starts just after the red point. For example, if the red point is direct child
        // 2 of five layout children and XML added one more at index 5, the slot is 3 and the moved
        // child lands at index 3, ahead of everything that followed the red point.
        while (getChildCount() > ownChildCount) {
            // Each move takes one child out at ownChildCount and puts it back earlier, so the next
            // host child shifts to ownChildCount + 1. Incrementing ownChildCount points at it and
            // ends the loop once every host child has moved.
            View child = getChildAt(ownChildCount);
            removeViewAt(ownChildCount);
            addView(child, slot++);
            ownChildCount++;
        }
    }

    public void setSubTitle(String subTitle) {
        subTitleView.setText(subTitle);
        // An empty subtitle hides the row, so when XML gives no subtitle no gap is left.
        subTitleView.setVisibility(TextUtils.isEmpty(subTitle) ? GONE : VISIBLE);
    }

    public void setInfo(String info) {
        // Unlike setSubTitle, this never hides the info view.
        infoView.setText(info);
    }

    public TextView getInfoView() {
        return infoView;
    }

    /**
     * 由代码设置开关状态，不通知监听（监听只听用户的切换）。
     */
    public void setChecked(boolean checked) {
        // Detaching the listener around setChecked keeps the change made in code from reaching it;
        // the stored listener is then put back.
        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked(checked);
        switchView.setOnCheckedChangeListener(checkedChangeListener);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
        switchView.setOnCheckedChangeListener(listener);
    }

    /**
     * 标题旁的角标，由宿主的红点管理填写数字和显隐。
     */
    public TextView getRedpointerLeftView() {
        return badgeView;
    }

    public void setRedpointerViewVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden dot takes no space.
        redPointView.setVisibility(visible ? VISIBLE : GONE);
    }

    /** A settings row: horizontal, centred, white unless XML gives a background, padded unless XML pads it. */
    static void setupRow(LinearLayout row) {
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // A background given in XML is kept; only a row without one turns white.
        if (row.getBackground() == null) {
            row.setBackgroundColor(Color.WHITE);
        }
        // The default applies only when both left and top padding are zero, e.g. density 2 gives
        // 32 px left and right and 24 px top and bottom.
        if (row.getPaddingLeft() == 0 && row.getPaddingTop() == 0) {
            int padding = (int) (16 * row.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding * 3 / 4, padding, padding * 3 / 4);
        }
    }
}
