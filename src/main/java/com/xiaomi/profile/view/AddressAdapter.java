/*
 * Backs a list of CommonAddress names and tracks one selected row. setAddresses copies the given
 * list into the adapter's own list. getView binds each name, colours the selected row and installs
 * a click handler that reports the address to the listener, stores the row as selected and
 * redraws. getSelectedAddress reads that stored row, and clear drops both data and selection;
 * callers must call notifyDataSetChanged themselves after setAddresses and clear.
 */
package com.xiaomi.profile.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xiaomi.pluginbase.LayoutInflaterManager;
import com.xiaomi.profile.R;
import com.xiaomi.profile.api.address.pojo.CommonAddress;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends BaseAdapter {

    private List<CommonAddress> addresses = new ArrayList<>();
    private OnAddressClickListener clickListener;
    private Context context;

    public AddressAdapter(Context context) {
        this.context = context;
    }

    public void setAddresses(List<CommonAddress> addresses) {
        this.addresses.clear();
        // Copies the elements rather than keeping the caller's list; selectedPosition is left
        // unchanged here, and only clear resets it.
        this.addresses.addAll(addresses);
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AddressViewHolder holder;
        if (convertView == null) {
            holder = new AddressViewHolder();
            convertView = LayoutInflaterManager.getInstance().getLayoutInflater(context)
                    .inflate(R.layout.xiaomi_account_pn_address_select_item, parent, false);

            holder.nameView = convertView.findViewById(R.id.address_select_item_name);
            convertView.setTag(holder);
        } else {
            holder = (AddressViewHolder) convertView.getTag();
        }

        final CommonAddress address = (CommonAddress) getItem(position);
        holder.nameView.setText(address.getName());

        // Every bind sets the colour, so a recycled view never keeps the highlight of the row it
        // showed before.
        if (position == selectedPosition) {
            holder.nameView.setTextColor(Color.parseColor("#770000"));

        } else {
            holder.nameView.setTextColor(ContextCompat.getColor(context, android.R.color.black));
        }

        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row becomes selected only when a listener is set; without one a tap changes
                // nothing.
                if (clickListener != null) {
                    clickListener.onAddressClick(address);

                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }

    public void setClickListener(OnAddressClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Index into addresses of the tapped row, or -1 when nothing is selected.
     */
    private int selectedPosition = -1;

    /**
     * 获取当前选择的地址。
     * 调用此函数前，请确保已经有选中的地址。
     *
     * @return 当前选择的地址
     */
    public CommonAddress getSelectedAddress() {
        // With selectedPosition still -1 the list lookup throws IndexOutOfBoundsException.
        return this.addresses.get(selectedPosition);
    }

    /**
     * 清空所有数据
     */
    public void clear() {
        selectedPosition = -1;
        this.addresses.clear();
    }

    private static class AddressViewHolder {
        private TextView nameView;
    }

    public interface OnAddressClickListener {
        void onAddressClick(CommonAddress address);
    }
}
