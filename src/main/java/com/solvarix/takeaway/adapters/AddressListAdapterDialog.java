package com.solvarix.takeaway.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvarix.takeaway.R;
import com.solvarix.takeaway.common.Utils;
import com.solvarix.takeaway.entities.UserAddress;

import java.util.List;

/**
 * ListView adapter of addresses for the choice dialogs: the name and the assembled address line.
 */
public class AddressListAdapterDialog extends BaseAdapter {

    private List<UserAddress> listData;
    private LayoutInflater layoutInflater;

    public AddressListAdapterDialog(Context context, List<UserAddress> listData) {
        this.listData = listData;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.address_dialog_list_row, parent, false);
        }
        UserAddress address = listData.get(position);
        ((TextView) convertView.findViewById(R.id.txt_name)).setText(address.getName());
        ((TextView) convertView.findViewById(R.id.txt_address)).setText(Utils.getAddressComplete(address.getStreet(),
                address.getNumber(), address.getCity(), address.getFloor(), address.getDpto()));
        return convertView;
    }
}
