/*
 * Drives a four-level area picker: province, city, district and street, each an
 * AddressSelectItemView on its own flipper page 0 to 3, with an AddressSelectTab above showing the
 * picks. Tapping an entry at one level marks it on the tab, resets every lower level, shows the
 * next level's waiting state, requests that entry's children through AddressApi and flips to the
 * next page. A street tap completes the choice and reports the selected entry of all four levels
 * to the area listener. The province list is not loaded here, so the owner calls showProvinces or
 * showProvinceError, and reset returns everything to page 0.
 */
package com.xiaomi.profile.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.xiaomi.pluginbase.LayoutInflaterManager;
import com.xiaomi.profile.R;
import com.xiaomi.profile.api.address.AddressApi;
import com.xiaomi.profile.api.address.pojo.CommonAddress;
import com.xiaomi.profile.api.address.pojo.CommonAddressData;
import com.xiaomi.profile.api.base.NetworkCallback;

import java.util.List;

public class AddressSelectSheet extends FrameLayout {
    private AddressSelectItemView provinceView;
    private AddressSelectItemView cityView;
    private AddressSelectItemView districtView;
    private AddressSelectItemView streetView;
    private AddressSelectTab tab;

    private View closeButton;

    private OnAreaChosenListener areaChosenListener;

    private View.OnClickListener closeListener;

    private ViewFlipper flipper;

    public AddressSelectSheet(Context context) {
        this(context, null);
    }

    public AddressSelectSheet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddressSelectSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        LayoutInflaterManager.getInstance().getLayoutInflater(getContext())
                .inflate(R.layout.xiaomi_account_ph_address_select_sheet_view, this, true);

        flipper = findViewById(R.id.address_select_sheet_flipper);
        provinceView = findViewById(R.id.address_select_sheet_province);
        cityView = findViewById(R.id.address_select_sheet_city);
        districtView = findViewById(R.id.address_select_sheet_district);
        streetView = findViewById(R.id.address_select_sheet_street);
        tab = findViewById(R.id.address_select_sheet_addresses);
        closeButton = findViewById(R.id.address_select_sheet_close);

        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));

        provinceView.setListener(new AddressAdapter.OnAddressClickListener() {
            @Override
            public void onAddressClick(final CommonAddress address) {
                // Marking the province on the tab also clears the lower tabs, in step with the
                // level resets below.
                tab.setProvinceSelected(true, address);
                // Lower levels are reset so the lists and selections from an earlier province are
                // gone before the new cities arrive.
                cityView.reset();
                districtView.reset();
                streetView.reset();

                cityView.showEmptyState();
                // The level's tag names the pick whose children it loads. A newer pick or a reset
                // replaces or clears it, so a late reply for an earlier pick is dropped.
                cityView.setTag(address);
                AddressApi.getCommonAddress(address.getId(), new NetworkCallback<List<CommonAddress>, CommonAddressData>() {
                    @Override
                    public void onRequestSuccess(List<CommonAddress> data, boolean fromCache) {
                        // E.g. tap province A, then B before A's reply: the tag is now B, so A's
                        // reply fails the identity check and is ignored.
                        if (cityView.getTag() != address) return;
                        if (data == null) {
                            // A null list goes through the error path, which shows the retry page
                            // for this province's id.
                            onRequestError(-1, "addresses is null");
                        } else {
                            showCities(data);
                        }
                    }

                    @Override
                    public void onRequestError(int errorType, String message) {
                        if (cityView.getTag() != address) return;
                        cityView.showError(address.getId());
                    }
                });

                // The page flips right away, so the city level is seen in its waiting state while
                // the request runs.
                flipper.setDisplayedChild(1);
            }
        });

        cityView.setListener(new AddressAdapter.OnAddressClickListener() {
            @Override
            public void onAddressClick(final CommonAddress address) {
                // Same flow one level down: the district and street levels are cleared and the
                // city's children load into districtView.
                tab.setCitySelected(true, address);
                districtView.reset();
                streetView.reset();

                districtView.showEmptyState();
                districtView.setTag(address);
                AddressApi.getCommonAddress(address.getId(), new NetworkCallback<List<CommonAddress>, CommonAddressData>() {
                    @Override
                    public void onRequestSuccess(List<CommonAddress> data, boolean fromCache) {
                        if (districtView.getTag() != address) return;
                        if (data == null) {
                            onRequestError(-1, "addresses is null");
                        } else {
                            showDistricts(data);
                        }
                    }

                    @Override
                    public void onRequestError(int errorType, String message) {
                        if (districtView.getTag() != address) return;
                        districtView.showError(address.getId());
                    }
                });

                flipper.setDisplayedChild(2);
            }
        });

        districtView.setListener(new AddressAdapter.OnAddressClickListener() {
            @Override
            public void onAddressClick(final CommonAddress address) {
                // Only the street level depends on the district, so it alone is reset.
                tab.setDistrictSelected(true, address);
                streetView.reset();

                streetView.showEmptyState();
                streetView.setTag(address);
                AddressApi.getCommonAddress(address.getId(), new NetworkCallback<List<CommonAddress>, CommonAddressData>() {
                    @Override
                    public void onRequestSuccess(List<CommonAddress> data, boolean fromCache) {
                        if (streetView.getTag() != address) return;
                        if (data == null) {
                            onRequestError(-1, "addresses is null");
                        } else {
                            showStreets(data);
                        }
                    }

                    @Override
                    public void onRequestError(int errorType, String message) {
                        if (streetView.getTag() != address) return;
                        streetView.showError(address.getId());
                    }
                });

                flipper.setDisplayedChild(3);
            }
        });

        streetView.setListener(new AddressAdapter.OnAddressClickListener() {
            @Override
            public void onAddressClick(CommonAddress address) {
                // Street is the final level, so nothing more loads; the tap only completes the
                // choice.
                tab.setStreetSelected(true, address);

                if (areaChosenListener != null) {
                    // Each getCheckedAddress returns the row last tapped on that level; tapping a
                    // higher level resets the levels below, clearing their selections.
                    areaChosenListener.onAreaChosen(provinceView.getCheckedAddress(),
                            cityView.getCheckedAddress(),
                            districtView.getCheckedAddress(),
                            address);
                }
            }
        });

        // Tab taps only switch the visible page and load nothing; whether a tab can be tapped is
        // set by AddressSelectTab.
        tab.setListener(new OnSelectAddressListener() {
            @Override
            public void onSelectProvince() {
                flipper.setDisplayedChild(0);
            }

            @Override
            public void onSelectCity() {
                flipper.setDisplayedChild(1);
            }

            @Override
            public void onSelectDistrict() {
                flipper.setDisplayedChild(2);
            }

            @Override
            public void onSelectStreet() {
                flipper.setDisplayedChild(3);
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is left to the owner's listener; with none set the button does nothing.
                if (closeListener != null) {
                    closeListener.onClick(v);
                }
            }
        });
    }

    /**
     * Called by the owner when its province request fails; the retry then reloads the children of
     * parentId into the province level.
     */
    public void showProvinceError(String parentId) {
        provinceView.showError(parentId);
    }

    public void reset() {
        // Back to the province page first, then every level and the tab are cleared; shown
        // provinces are cleared too, so the owner must call showProvinces again.
        flipper.setDisplayedChild(0);
        provinceView.reset();
        cityView.reset();
        districtView.reset();
        streetView.reset();

        tab.reset();
    }

    public void showProvinces(List<CommonAddress> provinces) {
        provinceView.showAddresses(provinces);
    }

    /**
     * showCities, showDistricts and showStreets are also used by the load callbacks above; calling
     * them directly bypasses the tag check.
     */
    public void showCities(List<CommonAddress> cities) {
        cityView.showAddresses(cities);
    }

    public void showDistricts(List<CommonAddress> districts) {
        districtView.showAddresses(districts);
    }

    public void showStreets(List<CommonAddress> streets) {
        streetView.showAddresses(streets);
    }

    public void setListener(OnAreaChosenListener areaChosenListener) {
        this.areaChosenListener = areaChosenListener;
    }

    public void setOnClickCloseListener(View.OnClickListener closeListener) {
        this.closeListener = closeListener;
    }
}
