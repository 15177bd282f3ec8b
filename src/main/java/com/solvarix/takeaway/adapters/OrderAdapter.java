/*
 * Lists orders as cards. Each card shows company and shop name, shop address, the total with the
 * delivery cost added, item count, order code and a date from Utils. It also shows status text,
 * the shop logo and a delivery label for delivery orders. Card taps pass the adapter position to
 * an OnItemClickListener held in a static field, so every instance shares it and the latest
 * SetOnItemClickListener call wins.
 */
package com.solvarix.takeaway.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.solvarix.takeaway.R;
import com.solvarix.takeaway.common.Constants;
import com.solvarix.takeaway.common.Utils;
import com.solvarix.takeaway.entities.Order;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ItemViewHolder> {

    /**
     * Needed for the currency string, the status text and Picasso.
     */
    private Context context;

    private List<Order> orderList;

    public OrderAdapter(Context context, List<Order> orderList) {
        this.context = context;
        this.orderList = orderList;
    }

    @Override
    public int getItemCount() {
        return this.orderList.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int i) {
        Order order = orderList.get(i);

        // For example, company "Foods" and shop "Downtown" give "Foods - Downtown"; String.concat
        // throws a NullPointerException if either name is null.
        itemViewHolder.viewShopName.setText(order.getCompanyName().concat(" - ").concat(order.getShopName()));
        itemViewHolder.viewShopAddress.setText(order.getAddress());
        // The delivery cost is added only for display, for example a total of 100 and a delivery
        // cost of 15.5 show as the signo_pesos string followed by "115.50".
        itemViewHolder.viewTotal.setText(context.getString(R.string.signo_pesos) + String.format("%.2f", (order.getTotal() + order.getDeliveryCost())));
        itemViewHolder.viewItemsQuantity.setText(String.valueOf(order.getItemsQuantity()));
        itemViewHolder.viewCode.setText(order.getCode());
        itemViewHolder.viewDate.setText(Utils.getDateToPickUpFromOrder(order));

        // The status id is turned into an OrderStatusEnum value through a lookup reached via the
        // PENDIENTE constant, and Constants then turns that value into text using the context.
        Constants.OrderStatusEnum statusEnum = Constants.OrderStatusEnum.PENDIENTE.getEnumByCode(order.getStatusId());
        String statusText = Constants.getOrderStatusString(context, statusEnum);
        itemViewHolder.viewStatus.setText(statusText);



        // A null or empty logo URL shows no_photo directly; otherwise no_photo is both the
        // placeholder and the error image.
        if (!TextUtils.isEmpty(order.getLogoUrl())) {
            Picasso.with(context).load(order.getLogoUrl()).error(R.drawable.no_photo).placeholder(R.drawable.no_photo).into(itemViewHolder.viewShopPhoto);
        }
        else {
            itemViewHolder.viewShopPhoto.setImageResource(R.drawable.no_photo);
        }

        // The label shows only when the order's type id equals DELIVERY's value; the other branch
        // sets GONE so a recycled card drops a label left from an earlier order.
        if (order.getTypeId() == Constants.TypeDeliveryEnum.DELIVERY.getValue()) {
            itemViewHolder.viewDelivery.setVisibility(View.VISIBLE);
        }
        else {
            itemViewHolder.viewDelivery.setVisibility(View.GONE);
        }

    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_order, viewGroup, false);

        return new ItemViewHolder(itemView);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView viewShopName;
        protected TextView viewShopAddress;
        protected TextView viewTotal;
        protected ImageView viewShopPhoto;
        protected TextView viewItemsQuantity;
        protected TextView viewDate;
        protected TextView viewStatus;
        protected TextView viewCode;
        protected TextView viewDelivery;

        public ItemViewHolder(View itemView) {
            super(itemView);

            viewShopName = (TextView) itemView.findViewById(R.id.shop_name_textview);
            viewShopAddress = (TextView) itemView.findViewById(R.id.shop_address_textview);
            viewTotal = (TextView) itemView.findViewById(R.id.total_textview);
            viewShopPhoto = (ImageView) itemView.findViewById(R.id.shop_photo_imageView);
            viewItemsQuantity = (TextView) itemView.findViewById(R.id.items_quantity_textview);
            viewDate = (TextView) itemView.findViewById(R.id.date_textview);
            viewStatus = (TextView) itemView.findViewById(R.id.status_textview);
            viewCode = (TextView) itemView.findViewById(R.id.code_textview);
            viewDelivery = (TextView) itemView.findViewById(R.id.delivery_textview);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, getPosition());
            }
        }
    }

    /**
     * Static so the static nested ItemViewHolder can read it; setting it on any OrderAdapter
     * replaces it for all.
     */
    private static OnItemClickListener mItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void SetOnItemClickListener(final OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }
}
