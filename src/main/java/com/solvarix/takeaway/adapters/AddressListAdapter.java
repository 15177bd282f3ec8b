/*
 * Shows saved user addresses in a RecyclerView, one row per address. Each row gives the address
 * name and a one-line address that Utils builds from street, number, city, floor and dpto. Row
 * taps go to a ClickListener held in a static field, so every instance of this adapter shares one
 * listener and the latest setOnClickListener call replaces it for all of them.
 */
package com.solvarix.takeaway.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvarix.takeaway.R;
import com.solvarix.takeaway.common.Utils;
import com.solvarix.takeaway.entities.UserAddress;

import java.util.List;

public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.AddressViewHolder> {

    /**
     * Read on every bind and for the item count, so edits to this list appear only after the
     * RecyclerView is notified.
     */
    private List<UserAddress> listData;
    private LayoutInflater layoutInflater;

    public AddressListAdapter(Context context, List<UserAddress> listData) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.address_dialog_list_row, viewGroup, false);
        return new AddressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {
        UserAddress address = listData.get(position);

        String fullAddress = Utils.getAddressComplete(address.getStreet(), address.getNumber(), address.getCity(),
                address.getFloor(), address.getDpto());

        holder.txtName.setText(address.getName());
        holder.txtAddress.setText(fullAddress);
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a row's id follows its place in the list rather than the address
        // it shows.
        return position;
    }

    public static class AddressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView txtName;
        protected TextView txtAddress;

        public AddressViewHolder(View itemView) {
            super(itemView);

            this.txtName = (TextView) itemView.findViewById(R.id.txt_name);
            this.txtAddress = (TextView) itemView.findViewById(R.id.txt_address);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // Passes the position at tap time, for example 0 for the first row; the listener
                // has to look the address up in its own list.
                mItemClickListener.onclick(getPosition());
            }
        }
    }

    public void setOnClickListener(ClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    /**
     * Static so the static nested holder can read it.
     */
    private static ClickListener mItemClickListener;

    public interface ClickListener {
        void onclick(int position);
    }
}
