/*
 * Shows the user's saved addresses in a RecyclerView, with an outer flipper for content, pending
 * and error states and an inner flipper for an empty or filled list. onStart calls loadAddresses
 * the first time, which shows the pending and error states. Every later start calls
 * refreshAddresses, which updates in place and keeps the current screen on failure. Editing a row
 * or adding an address opens the edit page through ProfileRouter, and coming back runs onStart
 * again, so the list reloads.
 */
package com.xiaomi.profile.model.address;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ViewFlipper;

import com.xiaomi.common.R;
import com.xiaomi.plugin.XmPluginBaseActivity;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.profile.ProfileRouter;
import com.xiaomi.profile.api.address.AddressApi;
import com.xiaomi.profile.api.address.pojo.Address;
import com.xiaomi.profile.api.address.pojo.GetListData;
import com.xiaomi.profile.api.base.NetworkCallback;
import com.xiaomi.profile.record.AddressRecordUtils;
import com.xiaomi.profile.view.AddressItemView;
import com.xiaomi.smarthome.common.ui.widget.CommonEmptyView;
import com.xiaomi.smarthome.common.ui.widget.CommonErrorView;
import com.xiaomi.smarthome.common.ui.widget.XMTitleBar;

import java.util.List;

public class AddressListActivity extends XmPluginBaseActivity {
    /**
     * Child 0 is the content, child 1 is shown while the first request runs, and child 2 is the
     * error view.
     */
    private ViewFlipper stateFlipper;

    private View addAddressView;
    /**
     * Child 0 is the empty view and child 1 is the list.
     */
    private ViewFlipper listFlipper;
    private CommonEmptyView emptyView;
    private CommonErrorView listErrorView;

    private AddressListRecyclerAdapter adapter;

    /**
     * 第一次加载时显示LoadingView，后续只加载新数据即可
     */
    private boolean firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_address_list);

        XMTitleBar titleBar = (XMTitleBar)findViewById(R.id.title_bar);
        XmPluginHostApi.instance().setTitleBarPadding(titleBar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        stateFlipper = (ViewFlipper)findViewById(R.id.view_flipper);
        listFlipper = (ViewFlipper)findViewById(R.id.list_flipper);
        emptyView = (CommonEmptyView)findViewById(R.id.empty_view);
        listErrorView = (CommonErrorView)findViewById(R.id.error_view);

        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AddressListRecyclerAdapter(this);
        adapter.setEditClickListener(new AddressItemView.OnAddressEditClickListener() {
            @Override
            public void onEditClick(Address address) {
                AddressRecordUtils.recordAddressEdit(mUrl);
                ProfileRouter.openAddressDetail(address.getAddressId());
            }
        });
        recyclerView.setAdapter(adapter);

        addAddressView = findViewById(R.id.add_address_btn);
        addAddressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressRecordUtils.recordAddressNew(mUrl);
                ProfileRouter.openAddressDetailPage();
            }
        });

        // The header add button is hidden when the list is empty, so this button on the empty view
        // offers the same action.
        emptyView.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressRecordUtils.recordAddressNew(mUrl);
                ProfileRouter.openAddressDetailPage();
            }
        });

        listErrorView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry uses the full-state load, because only loadAddresses shows the error
                // child.
                loadAddresses();
            }
        });
    }

    public String getPageName() {
        return "$Address$";
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart also runs after the edit page closes, so later starts refresh in place instead
        // of showing the pending child again.
        if (firstLoad) {
            loadAddresses();
        } else {
            refreshAddresses();
        }
    }

    /**
     * 第一次加载地址列表，显示全状态页面
     */
    private void loadAddresses() {
        stateFlipper.setDisplayedChild(1);
        AddressApi.getAddressList(new NetworkCallback<List<Address>, GetListData>() {
            @Override
            public void onRequestSuccess(List<Address> response, boolean fromCache) {
                stateFlipper.setDisplayedChild(0);
                // A null response and an empty list are treated alike: the empty view is shown and
                // the header add button is hidden.
                if (response == null || response.isEmpty()) {
                    addAddressView.setVisibility(View.GONE);
                    listFlipper.setDisplayedChild(0);
                } else {
                    addAddressView.setVisibility(View.VISIBLE);
                    listFlipper.setDisplayedChild(1);
                    adapter.setAddresses(response);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onRequestError(int errCode, String message) {
                stateFlipper.setDisplayedChild(2);
                listErrorView.showError(errCode, message);
            }
        });
        // Cleared as soon as the request is sent, whatever its outcome, so all later starts go
        // through refreshAddresses.
        firstLoad = false;
    }

    /**
     * 如果已经有了数据并且加载成功情况下，显示当前结果，不关注加载过程
     */
    private void refreshAddresses() {
        AddressApi.getAddressList(new NetworkCallback<List<Address>, GetListData>() {
            @Override
            public void onRequestSuccess(List<Address> response, boolean fromCache) {
                // This also sets child 0, so a refresh that succeeds after a failed first load
                // replaces the error screen.
                stateFlipper.setDisplayedChild(0);
                if (response == null || response.isEmpty()) {
                    listFlipper.setDisplayedChild(0);
                    addAddressView.setVisibility(View.GONE);
                } else {
                    addAddressView.setVisibility(View.VISIBLE);
                    listFlipper.setDisplayedChild(1);
                    adapter.setAddresses(response);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onRequestError(int errCode, String message) {
                // 刷新失败时不做处理，保留当前结果
            }
        });
    }
}
