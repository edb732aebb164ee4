/*
 * One level of the area picker, flipping between three children: child 0 while a load is pending,
 * child 1 with the address list and child 2 with an error view and retry. showAddresses hands data
 * to an AddressAdapter, and showError arms a retry that reloads the children of the given parent
 * id. The owning sheet keeps its pending pick in this view's tag, which reset clears.
 * getCheckedAddress reads the adapter's selected row.
 */
package com.xiaomi.profile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.xiaomi.pluginbase.LayoutInflaterManager;
import com.xiaomi.profile.R;
import com.xiaomi.profile.api.address.AddressApi;
import com.xiaomi.profile.api.address.pojo.CommonAddress;
import com.xiaomi.profile.api.address.pojo.CommonAddressData;
import com.xiaomi.profile.api.base.NetworkCallback;
import com.xiaomi.smarthome.common.ui.widget.CommonErrorView;

import java.util.List;

public class AddressSelectItemView extends ViewFlipper {

    private AddressAdapter adapter;
    private CommonErrorView errorView;

    public AddressSelectItemView(Context context) {
        this(context, null);
    }

    public AddressSelectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView() {
        LayoutInflaterManager.getInstance().getLayoutInflater(getContext())
                .inflate(R.layout.xiaomi_account_pn_address_select_item_view, this, true);

        ListView listView = findViewById(R.id.address_select_item_list);
        errorView = findViewById(R.id.address_select_item_error_view);
        adapter = new AddressAdapter(getContext());
        listView.setAdapter(adapter);
    }

    public void setListener(AddressAdapter.OnAddressClickListener listener) {
        this.adapter.setClickListener(listener);
    }

    /**
     * 重置选择器的状态
     */
    public void reset() {
        // Clears the data, the selection and the pick that the level was loading for, but keeps
        // the current page.
        adapter.clear();
        adapter.notifyDataSetChanged();
        setTag(null);
    }

    public void showEmptyState() {
        setDisplayedChild(0);
    }

    public void showAddresses(List<CommonAddress> addresses) {
        setDisplayedChild(1);

        // The adapter copies the list, so later changes to the caller's list do not show until
        // this is called again.
        adapter.setAddresses(addresses);
        adapter.notifyDataSetChanged();
    }

    public void showError(final String parentId) {
        setDisplayedChild(2);

        // Each call replaces the retry handler, and a failed retry calls showError again to re-arm
        // it with the same parent id.
        errorView.setOnRetryClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showEmptyState();

                AddressApi.getCommonAddress(parentId, new NetworkCallback<List<CommonAddress>, CommonAddressData>() {
                    @Override
                    public void onRequestSuccess(List<CommonAddress> data, boolean fromCache) {
                        // A null list is treated as a failure with error type -1, so the error
                        // page and retry come back.
                        if (data == null) {
                            onRequestError(-1, "addresses is null");
                        } else {
                            showAddresses(data);
                        }
                    }

                    @Override
                    public void onRequestError(int errorType, String message) {
                        errorView.showError(errorType, message);

                        showError(parentId);
                    }
                });
            }
        });
    }

    /**
     * 获取当前选中的地址。
     * 调用此函数之前，请确保已经调用了{@link #showAddresses(List)}并选中了地址，
     * 且之后没有调用{@link #reset()}
     *
     * @return 当前选中的地址
     */
    public CommonAddress getCheckedAddress() {
        return adapter.getSelectedAddress();
    }
}
