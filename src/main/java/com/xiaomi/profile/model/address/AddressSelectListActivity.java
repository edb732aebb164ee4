/*
 * Shows the user's saved addresses so one can be picked and handed back to the caller, and offers
 * ways to add or edit an address. onCreate wires the list, its adapter and the buttons, and
 * onStart fetches the list from AddressApi each time the page becomes visible. The first fetch
 * shows loading and error states, while later fetches refresh quietly. Both fetch paths drive the
 * same two flippers: listFlipper picks loading, content or error, and contentFlipper inside it
 * picks the empty view or the list. Picking an address finishes with RESULT_OK and the chosen id
 * under "addressId", the same key the incoming id is read from.
 */
package com.xiaomi.profile.model.address;

import android.content.Intent;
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

public class AddressSelectListActivity extends XmPluginBaseActivity{

    // Child 0: loading, 1: content, 2: error
    private ViewFlipper listFlipper;
    /**
     * Sits inside the content child of listFlipper; the load callbacks show child 0 for the empty
     * view and child 1 for the address list.
     */
    private ViewFlipper contentFlipper;
    /**
     * Hidden while the list is empty, when the empty view's own button (same recorder call and
     * same page) is the way to add an address.
     */
    private View addButton;
    private CommonErrorView errorView;
    private CommonEmptyView emptyView;
    private AddressSelectRecyclerAdapter adapter;

    /**
     * Chooses between the full load and the silent reload in onStart; loadAddresses clears it as
     * soon as its request is issued.
     */
    private boolean firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903064);

        XMTitleBar titleBar = (XMTitleBar) findViewById(R.id.title_bar);
        XmPluginHostApi.instance().setTitleBarPadding(titleBar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Id the caller passes as already chosen; the adapter checks the row whose address id
        // equals it.
        String selectedAddressId = getIntent().getStringExtra("addressId");

        listFlipper = (ViewFlipper) findViewById(2131361910);
        contentFlipper = (ViewFlipper) findViewById(2131361912);
        addButton = findViewById(2131361911);
        emptyView = (CommonEmptyView) findViewById(2131361913);
        errorView = (CommonErrorView) findViewById(2131361909);

        RecyclerView addressList = (RecyclerView) findViewById(2131361914);

        adapter = new AddressSelectRecyclerAdapter(this, selectedAddressId);
        addressList.setLayoutManager(new LinearLayoutManager(this));

        adapter.setOnAddressEditClickListener(new AddressItemView.OnAddressEditClickListener() {
            @Override
            public void onEditClick(Address clicked) {
				// The edit is recorded against this page's URL before the detail page opens; on
				// return onStart reloads, so edits show in the list.
				AddressRecordUtils.recordAddressEdit(mUrl);
				ProfileRouter.openAddressDetail(clicked.getAddressId());
			}
        });
        adapter.setOnAddressSelectListener(new AddressSelectRecyclerAdapter.OnAddressSelectListener() {
            @Override
            public void onAddressSelected(Address selected) {
                // The chosen id goes back under the same "addressId" key this page reads on entry.
                Intent data = new Intent();
                data.putExtra("addressId", selected.getAddressId());
                activity().setResult(RESULT_OK, data);
                finish();
            }
        });
        addressList.setAdapter(adapter);
        addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AddressRecordUtils.recordAddressNew(mUrl);
				ProfileRouter.openAddressDetailPage();
			}
		});
        emptyView.setOnButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AddressRecordUtils.recordAddressNew(mUrl);
				ProfileRouter.openAddressDetailPage();
			}
		});
        // Retry runs the full load, so the loading child is shown again while the request is in
        // flight.
        errorView.setOnRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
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
        // onStart runs on first display and again whenever the page comes back, for example after
        // the add or edit detail page closes; only the first time uses the visible loading path.
        if (firstLoad) {
            loadAddresses();
        } else {
            reloadAddresses();
        }
    }

    private void loadAddresses() {
        listFlipper.setDisplayedChild(0);

        AddressApi.getAddressList(new NetworkCallback<List<Address>, GetListData>() {

            @Override
            public void onRequestSuccess(List<Address> data, boolean fromCache) {
                listFlipper.setDisplayedChild(1);

                // A null list and an empty list are treated alike: the empty view is shown, the
                // add button hidden, and the adapter keeps whatever rows it had.
                if (data == null || data.isEmpty()) {
                    addButton.setVisibility(View.GONE);
                    contentFlipper.setDisplayedChild(0);
                } else {
                    addButton.setVisibility(View.VISIBLE);
                    contentFlipper.setDisplayedChild(1);
                    // The adapter takes the list by reference and is then told to redraw every
                    // row.
                    adapter.setAddresses(data);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onRequestError(int code, String message) {
                // Switches to the error child, where the retry button can start the full load
                // again.
                listFlipper.setDisplayedChild(2);
                errorView.showError(code, message);
            }
        });

        // Cleared when the request is sent, not when it completes, so a later onStart refreshes
        // silently even if this first load failed.
        firstLoad = false;
    }

    // Silent refresh: keeps the current view on error
    private void reloadAddresses() {
        // Unlike loadAddresses it never switches to the loading child, so the current list stays
        // on screen while the request runs; success is handled the same way.
        AddressApi.getAddressList(new NetworkCallback<List<Address>, GetListData>() {

            @Override
            public void onRequestSuccess(List<Address> data, boolean fromCache) {
                listFlipper.setDisplayedChild(1);

                if (data == null || data.isEmpty()) {
                    addButton.setVisibility(View.GONE);
                    contentFlipper.setDisplayedChild(0);
                } else {
                    addButton.setVisibility(View.VISIBLE);
                    contentFlipper.setDisplayedChild(1);
                    adapter.setAddresses(data);
                    adapter.notifyDataSetChanged();
                }
            }

            // Left empty so a failed refresh keeps whichever child was already showing.
            @Override
            public void onRequestError(int code, String message) {
            }
        });
    }
}
