/*
 * Shows each saved address as a row with receiver, phone and address text, and gives every row an
 * edit button. The button opens AddressAddUpdateActivity with that row's Address object and index.
 * It is started for result from the hosting AddressActivity, so the outcome returns to that
 * activity's onActivityResult with request code 1.
 */
package com.evnoren.android.app.mhqc.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnoren.android.app.mhqc.Activity.AddressActivity;
import com.evnoren.android.app.mhqc.Activity.AddressAddUpdateActivity;
import com.evnoren.android.app.mhqc.R;
import com.evnoren.android.app.mhqc.bean.ResultAddressBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends BaseAdapter {
    private List<ResultAddressBean.Address> addresses = new ArrayList<ResultAddressBean.Address>();

    private Context context;

    /**
     * The list reference is kept, not copied, so changes the caller makes appear after
     * notifyDataSetChanged.
     */
    public AddressAdapter(Context context, List<ResultAddressBean.Address> addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        View view = null;
        ViewHolder holder = null;
        if (convertView == null) {
            view = View.inflate(context, R.layout.item_address, null);
            holder = new ViewHolder();
            holder.tv_address_name = (TextView) view.findViewById(R.id.tv_address_name);
            holder.tv_address_phone = (TextView) view.findViewById(R.id.tv_address_phone);
            holder.tv_address_address = (TextView) view.findViewById(R.id.tv_address_address);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        holder.tv_address_name.setText(addresses.get(position).getReceiver());
        holder.tv_address_phone.setText(addresses.get(position).getReceivertel());
        holder.tv_address_address.setText(addresses.get(position).getAddress());

        // A new listener per bind captures this row's position, so a recycled view opens the
        // address it now shows.
        view.findViewById(R.id.ll_address_update).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(context, AddressAddUpdateActivity.class);
                // Both extras are strings: "msg" is "1" and the index is the zero-based position,
                // e.g. the third row sends "2".
                intent.putExtra("msg", "1");
                intent.putExtra("index", position + "");
                Bundle bundle = new Bundle();
                // The cast needs Address to implement Serializable, or the tap throws
                // ClassCastException.
                bundle.putSerializable("address", (Serializable) addresses.get(position));
                intent.putExtras(bundle);
                // The context given to the constructor must be an AddressActivity, or this cast
                // throws.
                AddressActivity activity = (AddressActivity) context;
                activity.startActivityForResult(intent, 1);
            }
        });

        return view;
    }

    class ViewHolder {
        TextView tv_address_name, tv_address_phone, tv_address_address;
    }
}
