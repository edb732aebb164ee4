/*
 * Turns a list of Address objects into RecyclerView rows, each an AddressItemView inflated through
 * LayoutInflaterManager for the hosting activity. The row's own edit callback and a tap on the
 * whole row both go to the one editClickListener the activity sets. setAddresses only swaps the
 * list reference, so the caller must call notifyDataSetChanged afterwards.
 */
package com.xiaomi.profile.model.address;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.common.R;
import com.xiaomi.plugin.XmPluginBaseActivity;
import com.xiaomi.pluginbase.LayoutInflaterManager;
import com.xiaomi.profile.api.address.pojo.Address;
import com.xiaomi.profile.view.AddressItemView;

import java.util.ArrayList;
import java.util.List;

public class AddressListRecyclerAdapter extends RecyclerView.Adapter<AddressListRecyclerAdapter.AddressViewHolder> {
    private XmPluginBaseActivity activity;
    private List<Address> addresses = new ArrayList<>();

    private AddressItemView.OnAddressEditClickListener editClickListener;

    public AddressListRecyclerAdapter(XmPluginBaseActivity activity) {
        this.activity = activity;
    }

    public void setAddresses(List<Address> addresses) {
        // The given list is stored as is, and getItemCount and onBindViewHolder read it directly.
        this.addresses = addresses;
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AddressViewHolder(LayoutInflaterManager.getInstance().getLayoutInflater(activity).inflate(R.layout.listitem_address, parent, false));
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {
        final Address address = addresses.get(position);

        // The listener field is read at click time, so setting it after binding still takes
        // effect; while it is null, clicks do nothing.
        holder.addressView.bindAddress(address, new AddressItemView.OnAddressEditClickListener() {
            @Override
            public void onEditClick(Address clickedAddress) {
                if (editClickListener != null) {
                    editClickListener.onEditClick(clickedAddress);
                }
            }
        });

        holder.addressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editClickListener != null) {
                    editClickListener.onEditClick(address);
                }
            }
        });

        // The last row is switched with setEditMode(false); a recycled row is switched back.
        if (position == addresses.size() - 1) {
            // With three addresses, positions 0 and 1 get setEditMode(true) and position 2 gets
            // false.
            holder.addressView.setEditMode(false);
        } else {
            holder.addressView.setEditMode(true);
        }
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    /**
     * Keeps the AddressItemView found once per inflated row, so binding does not look it up again.
     */
    static class AddressViewHolder extends RecyclerView.ViewHolder {
        AddressItemView addressView;

        public AddressViewHolder(View itemView) {
            super(itemView);
            addressView = (AddressItemView)itemView.findViewById(R.id.address_view);
        }
    }

    public void setEditClickListener(AddressItemView.OnAddressEditClickListener editClickListener) {
        this.editClickListener = editClickListener;
    }
}
