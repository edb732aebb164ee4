/*
 * Shows four tabs, province, city, district and street, that name the current pick at each level
 * or a hint, and reports taps through OnSelectAddressListener. Each setXSelected call rewrites its
 * own tab and then clears every lower tab back to its hint, so a pick at one level wipes the picks
 * beneath it. A selected call also enables every tab up to the next level and disables those
 * beyond. reset runs at the end of initView, so all four tabs start with their hints.
 */
package com.xiaomi.profile.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.pluginbase.LayoutInflaterManager;
import com.xiaomi.profile.R;
import com.xiaomi.profile.api.address.pojo.CommonAddress;

public class AddressSelectTab extends RelativeLayout {
    private TextView provinceTab;
    private TextView cityTab;
    private TextView districtTab;
    private TextView streetTab;

    private OnSelectAddressListener tabListener;

    public AddressSelectTab(Context context) {
        this(context, null);
    }

    public AddressSelectTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddressSelectTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        LayoutInflaterManager.getInstance().getLayoutInflater(getContext())
                .inflate(R.layout.xiaomi_account_pn_address_select_tab, this, true);

        provinceTab = findViewById(R.id.address_select_tab_province);
        cityTab = findViewById(R.id.address_select_tab_city);
        districtTab = findViewById(R.id.address_select_tab_district);
        streetTab = findViewById(R.id.address_select_tab_street);

        setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        provinceTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before setListener are ignored.
                if (tabListener != null) {
                    tabListener.onSelectProvince();
                }
            }
        });

        cityTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tabListener != null) {
                    tabListener.onSelectCity();
                }
            }
        });

        districtTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tabListener != null) {
                    tabListener.onSelectDistrict();
                }
            }
        });

        streetTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tabListener != null) {
                    tabListener.onSelectStreet();
                }
            }
        });

        // Called last, after the tab fields are assigned, because the setters write to them.
        reset();
    }

    /**
     * 重置选择标签。
     */
    public void reset() {
        // The first call already cascades to the other three, and the later calls repeat that
        // reset; enabled states are untouched, since only a true selection changes them.
        setProvinceSelected(false, null);
        setCitySelected(false, null);
        setDistrictSelected(false, null);
        setStreetSelected(false, null);
    }

    /**
     * 设置省份标签的选择状态。
     *
     * @param selected 是否选择。
     * @param address  若为true，{@code address}需要被设置，否则将使用提示文字。
     */
    public void setProvinceSelected(boolean selected, CommonAddress address) {
        updateTab(provinceTab, address, selected,
                getContext().getString(R.string.xiaomi_account_pn_address_select_province_hint));

        // Cascade: each lower setter clears the level below it in turn, so city, district and
        // street all return to their hints.
        setCitySelected(false, null);
        setDistrictSelected(false, null);
        setStreetSelected(false, null);

        // Enabled flags change only on a true selection; a false call keeps whatever was enabled
        // before.
        if (selected) {
            // E.g. picking a province enables the province and city tabs and disables district and
            // street, since no city has been chosen yet.
            provinceTab.setEnabled(true);
            cityTab.setEnabled(true);
            districtTab.setEnabled(false);
            streetTab.setEnabled(false);
        }
    }

    /**
     * 设置城市标签的选择状态。
     *
     * @param selected 是否选择。
     * @param address  若为true，{@code address}需要被设置，否则将使用提示文字。
     */
    public void setCitySelected(boolean selected, CommonAddress address) {
        updateTab(cityTab, address, selected,
                getContext().getString(R.string.xiaomi_account_pn_address_select_city_hint));

        setDistrictSelected(false, null);
        setStreetSelected(false, null);

        // After a city pick, district becomes tappable too, while street stays disabled until a
        // district is chosen.
        if (selected) {
            provinceTab.setEnabled(true);
            cityTab.setEnabled(true);
            districtTab.setEnabled(true);
            streetTab.setEnabled(false);
        }
    }

    /**
     * 设置区域标签的选择状态。
     *
     * @param selected 是否选择。
     * @param address  若为true，{@code address}需要被设置，否则将使用提示文字。
     */
    public void setDistrictSelected(boolean selected, CommonAddress address) {
        updateTab(districtTab, address, selected,
                getContext().getString(R.string.xiaomi_account_pn_address_select_district_hint));

        setStreetSelected(false, null);

        // A district pick enables every tab, including street, whose list the sheet loads from
        // this district.
        if (selected) {
            provinceTab.setEnabled(true);
            cityTab.setEnabled(true);
            districtTab.setEnabled(true);
            streetTab.setEnabled(true);
        }
    }

    /**
     * 设置街道标签的选择状态。
     *
     * @param selected 是否选择。
     * @param address  若为true，则{@code address}需要被设置，否则将使用提示文字。
     */
    public void setStreetSelected(boolean selected, CommonAddress address) {
        updateTab(streetTab, address, selected,
                getContext().getString(R.string.xiaomi_account_pn_address_select_street_hint));

        // Street has no lower level, so there is nothing to cascade; all four tabs end up enabled.
        if (selected) {
            provinceTab.setEnabled(true);
            cityTab.setEnabled(true);
            districtTab.setEnabled(true);
            streetTab.setEnabled(true);
        }
    }

    private void updateTab(TextView textView, CommonAddress address, boolean selected, String hint) {
        // With selected true, address must be non-null because its name is read; when false the
        // address is ignored and may be null.
        if (selected) {
            textView.setText(address.getName());
            textView.setTextColor(ContextCompat.getColor(getContext(), com.xiaomi.common.R.color.black));
        } else {
            textView.setText(hint);
            // Hint text is drawn in a fixed hex colour, distinct from the black used for a picked
            // name.
            textView.setTextColor(Color.parseColor("#868686"));
        }
    }

    /**
     * Replaces any earlier listener; passing null makes tab taps do nothing.
     */
    public void setListener(OnSelectAddressListener listener) {
        tabListener = listener;
    }
}
