/*
 * Renders one saved Address as a list row: consignee, phone, formatted area plus street address
 * and zipcode, an optional default tag and an edit icon. The constructor chain inflates the row
 * layout into this view, caches its children and reads the isSelectShow attribute to show or hide
 * the checkbox. bindAddress fills the texts and wires the edit icon to the caller's listener.
 * setEditMode swaps which of the two action areas is visible, and setCheckState and isChecked
 * drive the checkbox.
 */
package com.xiaomi.profile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.pluginbase.LayoutInflaterManager;
import com.xiaomi.profile.R;
import com.xiaomi.profile.api.address.pojo.Address;

/**
 * 地址列表 item
 */
public class AddressItemView extends LinearLayout {

    private CheckBox checkBox;
    private TextView consigneeView;
    private TextView telView;
    private TextView areaHintView;
    private TextView addressView;
    private TextView defaultTagView;
    private ImageView editView;
    private View normalActionView;
    private View selectActionView;

    private Address address;

    public AddressItemView(Context context) {
        this(context, null);
    }

    public AddressItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddressItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        // Inflated with attachToRoot true, so the layout's views become children of this
        // LinearLayout and the findViewById calls below resolve them.
        LayoutInflaterManager.getInstance().getLayoutInflater(getContext())
                .inflate(R.layout.xiaomi_account_ph_address_item_view, this, true);

        checkBox = findViewById(R.id.address_item_is_select);
        consigneeView = findViewById(R.id.address_item_consignee);
        telView = findViewById(R.id.address_item_tel);
        areaHintView = findViewById(R.id.address_item_area_hint);
        addressView = findViewById(R.id.address_item_address);
        defaultTagView = findViewById(R.id.address_item_default_tag);
        editView = findViewById(R.id.address_item_edit);

        normalActionView = findViewById(R.id.address_item_normal_action);
        selectActionView = findViewById(R.id.address_item_select_action);

        // Set in code after inflation: the row is clickable, white and lays its children out
        // vertically.
        setClickable(true);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.common_white));
        setOrientation(VERTICAL);

        // Only isSelectShow is read, and it decides whether the checkbox shows. Without
        // attrs, the checkbox keeps the visibility set in the layout.
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AddressItemView);
            // When attrs exist but lack isSelectShow, the default false hides the checkbox.
            boolean isSelectShow = typedArray.getBoolean(R.styleable.AddressItemView_isSelectShow, false);
            typedArray.recycle();
            setSelectShow(isSelectShow);
        }
    }

    /**
     * 设置选择按钮是否显示
     *
     * @param selectShow true为显示，反之为不显示
     */
    public void setSelectShow(boolean selectShow) {
        checkBox.setVisibility(selectShow ? View.VISIBLE : View.GONE);
    }

    /**
     * 拼装一条 Address
     *
     * @param address 待拼装的 Address 对象
     */
    public void bindAddress(final Address address, final OnAddressEditClickListener listener) {
        this.address = address;

        consigneeView.setText(address.getConsignee());
        telView.setText(address.getTel());

        // The hint shows only for an address with no area and is hidden again on rebinding, so a
        // reused row does not keep it.
        if (address.isAreaEmpty()) {
            areaHintView.setVisibility(View.VISIBLE);
        } else {
            areaHintView.setVisibility(View.GONE);
        }

        // 设置 address
        addressView.setText(address.getFormatArea() + "\n" + address.getAddress() + "(" + address.getZipcode() + ")");
        // The text above is the formatted area, a line break, then the street address with the
        // zipcode in parentheses, e.g. "A" then "B(100)".
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) addressView.getLayoutParams();
        // For a default address the ALIGN_LEFT rule is cleared (subject 0) and the text sits right
        // of the tag; otherwise it aligns left with the consignee name.
        if (address.isDefault()) {
            defaultTagView.setVisibility(View.VISIBLE);
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, 0);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.address_item_default_tag);
        } else {
            defaultTagView.setVisibility(View.GONE);
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.address_item_consignee);
        }

        // A new listener is set on each bind, so the edit icon reports the address most recently
        // bound to this row.
        editView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEditClick(address);
            }
        });
    }

    /**
     * 设置是否为选择状态
     *
     * @param editMode true则显示选择操作区域并隐藏普通操作区域，否则相反
     */
    public void setEditMode(boolean editMode) {
        // The two action areas are exclusive: exactly one of them is visible after each call.
        if (editMode) {
            normalActionView.setVisibility(GONE);
            selectActionView.setVisibility(VISIBLE);
        } else {
            normalActionView.setVisibility(VISIBLE);
            selectActionView.setVisibility(GONE);
        }
    }

    /**
     * 设置选择按钮选择状态
     *
     * @param isSelect 是否选择
     */
    public void setCheckState(boolean isSelect) {
        checkBox.setChecked(isSelect);
    }

    /**
     * 获取选择按钮选择状态
     *
     * @return 是否选择
     */
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public interface OnAddressEditClickListener {
        void onEditClick(Address address);
    }
}
