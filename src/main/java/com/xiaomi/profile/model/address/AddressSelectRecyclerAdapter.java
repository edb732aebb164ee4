/*
 * Binds a list of addresses to picker rows, checking the row whose id matches the selected id.
 * Clicking a row makes it the selected one, redraws all rows, and reports it through
 * OnAddressSelectListener. A row's edit control reports through the edit listener instead. The
 * owning activity supplies the list through setAddresses and calls notifyDataSetChanged itself
 * afterwards.
 */
package com.xiaomi.profile.model.address;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.plugin.XmPluginBaseActivity;
import com.xiaomi.pluginbase.LayoutInflaterManager;
import com.xiaomi.profile.api.address.pojo.Address;
import com.xiaomi.profile.view.AddressItemView;

import java.util.ArrayList;
import java.util.List;

public class AddressSelectRecyclerAdapter extends RecyclerView.Adapter<AddressSelectRecyclerAdapter.AddressViewHolder> {

    /**
     * Starts empty so getItemCount returns 0 before the first load; setAddresses replaces it by
     * reference.
     */
    private List<Address> addresses = new ArrayList<>();
    private XmPluginBaseActivity activity;
    /**
     * Replaced when the user clicks an unchecked row, so the check mark follows the latest click.
     */
    private String selectedAddressId;
    private OnAddressSelectListener selectListener;
    private AddressItemView.OnAddressEditClickListener editClickListener;

    public AddressSelectRecyclerAdapter(XmPluginBaseActivity activity, String addressId) {
        this.activity = activity;
        selectedAddressId = addressId;
    }

    /**
     * Does not notify the view; the caller must call notifyDataSetChanged after this.
     */
    public void setAddresses(List<Address> addresses) {
        this.addresses = addresses;
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflaterManager.getInstance().getLayoutInflater(activity).inflate(2130903075, parent, false);
        return new AddressViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AddressViewHolder holder, int pos) {
        final Address address = addresses.get(pos);
        // Check state is set on every bind because holders are reused, and a recycled row would
        // otherwise keep an earlier row's check.
        if (selectedAddressId.equals(address.getAddressId())) {
            holder.addressItemView.setCheckState(true);
        } else {
            holder.addressItemView.setCheckState(false);
        }
        // Forwards through the field, so the edit listener can be set after binding, and clicks
        // are ignored while none is set.
        holder.addressItemView.bindAddress(address, new AddressItemView.OnAddressEditClickListener() {
            @Override
            public void onEditClick(Address clicked) {
                if (editClickListener != null) {
                    editClickListener.onEditClick(clicked);
                }
            }
        });
        // Set again on each bind so the handler captures this position's address and holder.
        holder.addressItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An already-checked row is reported straight away; otherwise the selection moves,
                // all rows redraw so the old check clears, and then the row is reported.
                if (holder.addressItemView.isChecked()) {
                    selectListener.onAddressSelected(address);
                } else {
                    selectedAddressId = address.getAddressId();
                    AddressSelectRecyclerAdapter.this.notifyDataSetChanged();
                    selectListener.onAddressSelected(address);
                }
            }
        });

        // Only the last row gets setEditMode(false); with three addresses, positions 0 and 1 get
        // true and position 2 gets false.
        if (pos == addresses.size() - 1) {
            holder.addressItemView.setEditMode(false);
        } else {
            holder.addressItemView.setEditMode(true);
        }
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public void setOnAddressEditClickListener(AddressItemView.OnAddressEditClickListener listener) {
        editClickListener = listener;
    }

    public void setOnAddressSelectListener(OnAddressSelectListener listener) {
        selectListener = listener;
    }

    /**
     * Keeps the AddressItemView found inside each inflated row so binding avoids a lookup per
     * call.
     */
    static class AddressViewHolder extends RecyclerView.ViewHolder {

        AddressItemView addressItemView;

        public AddressViewHolder(View itemView) {
            super(itemView);
            addressItemView = (AddressItemView) itemView.findViewById(2131361945);
        }
    }

    public interface OnAddressSelectListener {
        void onAddressSelected(Address selected);
    }

}
