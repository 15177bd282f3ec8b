/*
 * Lists a shop's orders as cards showing the order id, the client's first name, the total, the
 * item count, the time since the order was placed, its status and a paid or unpaid icon.
 * onBindViewHolder fills the card and colours the client name by elapsed minutes. It then posts a
 * runnable through the row's view that refreshes the time text and that colour every minute. A tap
 * on the card and a tap on its additionals button reach the static OnItemClickListener as separate
 * callbacks. Both time helpers measure from the current clock to the order's date.
 */
package com.solvarix.takeaway.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.solvarix.takeaway.R;
import com.solvarix.takeaway.common.Utils;
import com.solvarix.takeaway.entities.Order;

import java.util.Date;
import java.util.List;

public class ShopOrderAdapter extends RecyclerView.Adapter<ShopOrderAdapter.ItemViewHolder> {

    private List<Order> orderList;
    private Context context;

    /**
     * Static, so the static nested ItemViewHolder can read it. Setting it on any ShopOrderAdapter
     * replaces it for all of them.
     */
    private static OnItemClickListener mItemClickListener;

    public ShopOrderAdapter(Context context, List<Order> listUserOrder) {
        this.context = context;
        this.orderList = listUserOrder;
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder itemViewHolder, int i) {
        // Final so the refresh runnable can capture it. Each runnable stays tied to the order that
        // was bound when it was created.
        final Order order = orderList.get(i);

        itemViewHolder.viewOrderId.setText(String.valueOf(order.getOrderId()));
        itemViewHolder.viewClientName.setText(order.getUser().getFirstName());
        // Uses String.valueOf rather than a two-decimal format, so the text follows the total's
        // plain string form.
        itemViewHolder.viewTotal.setText("$" + String.valueOf(order.getTotal()));
        // Shows how many entries the order's item list holds.
        itemViewHolder.viewItemsQuantity.setText(String.valueOf(order.getItems().size()));
        itemViewHolder.viewDate.setText(timeElapsed(order.getDateTime()));
        // Status ids 0 to 4 map to string resources. Any other id falls through the switch and
        // leaves the status text empty.
        String status = "";
        switch(order.getStatusId()) {
            case 0:
                status = context.getResources().getString(R.string.order_status_pending);
                break;
            case 1:
                status = context.getResources().getString(R.string.order_status_preparing);
                break;
            case 2:
                status = context.getResources().getString(R.string.order_status_ready);
                break;
            case 3:
                status = context.getResources().getString(R.string.order_status_delivered);
                break;
            case 4:
                status = context.getResources().getString(R.string.order_status_canceled);
                break;
        }
        itemViewHolder.viewStatus.setText(status);
        // Both branches load a local drawable through Picasso, with that same drawable as
        // placeholder and error, so the icon looks the same at every stage of the load.
        if (order.isPayed()) {
            Picasso.with(context)
                    .load(R.drawable.ok)
                    .error(R.drawable.ok) // optional
                    .placeholder(R.drawable.ok)
                    .into(itemViewHolder.viewPayedImage);
        } else {
            Picasso.with(context)
                    .load(R.drawable.cancel)
                    .error(R.drawable.cancel) // optional
                    .placeholder(R.drawable.cancel)
                    .into(itemViewHolder.viewPayedImage);
        }

        // Colours the name once at bind time, so the row is correct before the first one-minute
        // refresh runs.
        Utils.colorElapsedTime(getElapsedTimeInMinutes(order.getDateTime()), itemViewHolder.viewClientName);

        // refresh the elapsed time every minute
        // Each holder keeps one repeating runnable: a rebind removes the one of the order shown
        // before, and posting through the row's view ends the repeats once the row is gone.
        itemViewHolder.itemView.removeCallbacks(itemViewHolder.elapsedTimeRefresh);
        itemViewHolder.elapsedTimeRefresh = new Runnable() {
              @Override
              public void run() {
                  Utils.colorElapsedTime(getElapsedTimeInMinutes(order.getDateTime()), itemViewHolder.viewClientName);
                  itemViewHolder.viewDate.setText(timeElapsed(order.getDateTime()));
                  // Reschedules itself, so the update repeats every 60 seconds while the row
                  // stays on screen.
                  itemViewHolder.itemView.postDelayed(this, 60000);
              }
        };
        // The first refresh runs 60 seconds after binding. Until then, and between ticks, the
        // shown time can lag by up to a minute.
        itemViewHolder.itemView.postDelayed(itemViewHolder.elapsedTimeRefresh, 60000);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.card_shop_order, viewGroup, false);
        return new ItemViewHolder(itemView);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView viewOrderId;
        protected TextView viewClientName;
        protected TextView viewTotal;
        protected TextView viewItemsQuantity;
        protected ImageView viewPayedImage;
        protected TextView viewDate;
        protected TextView viewStatus;
        protected Button viewButtonAditionals;
        /**
         * The runnable currently posted for this row, kept so the next bind can remove it before
         * posting a new one.
         */
        protected Runnable elapsedTimeRefresh;

        public ItemViewHolder(View view) {
            super(view);
            viewOrderId = (TextView) view.findViewById(R.id.order_id_textview);
            viewClientName = (TextView) view.findViewById(R.id.client_name_textview);
            viewTotal = (TextView) view.findViewById(R.id.total_textview);
            viewItemsQuantity = (TextView) view.findViewById(R.id.items_quantity_textview);
            viewPayedImage = (ImageView) view.findViewById(R.id.payed_imageView);
            viewDate = (TextView) view.findViewById(R.id.date_textview);
            viewStatus = (TextView) view.findViewById(R.id.status_textview);
            // The additionals button has its own click listener. A tap on it calls
            // onVerAditionalsClick with the holder position, not onItemClick.
            viewButtonAditionals = (Button) view.findViewById(R.id.btn_adicionales);

            view.setOnClickListener(this);
            viewButtonAditionals.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onVerAditionalsClick(view, getPosition());
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            // item click event
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, getPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onVerAditionalsClick(View view, int position);
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * Whole minutes elapsed, with integer division truncating: 119,999 ms gives 1. An order date
     * in the future gives zero or a negative count.
     */
    private int getElapsedTimeInMinutes(Date fechaPedido) {
        Date fechaCurrentTime = new Date();
        int minutesElapsedTime = (int) ((fechaCurrentTime.getTime() - fechaPedido.getTime())/60000);

        return minutesElapsedTime;
    }

    /**
     * Builds " H <hour word> M <minute word>" with a leading space, always including the hours,
     * even when they are zero. Seconds are dropped. For example, 3,900,000 ms gives 1 hour, and
     * the remaining 300,000 ms gives 5 minutes, so the text reads " 1 <hour> 5 <minutes>".
     */
    public String timeElapsed(Date fechaPedido) {
        String text = "";

        Date fechaCurrentTime = new Date();
        long difference = fechaCurrentTime.getTime() - fechaPedido.getTime();

        long secondInMillis = 1000;
        long minuteInMillis = secondInMillis * 60;
        long hourInMillis = minuteInMillis * 60;
        long hoursElapsedTime = difference / hourInMillis;
        // Keeps only the part below one hour, so the minutes computed next fall between 0 and 59.
        difference %= hourInMillis;
        // The singular string is used only for exactly 1. Both 0 and 2 or more take the plural.
        if (hoursElapsedTime == 1){
            text = text + " " + hoursElapsedTime + " " + context.getResources().getString(R.string.hour);
        } else {
            text = text + " " + hoursElapsedTime + " " + context.getResources().getString(R.string.hours);
        }
        long minutesElapsedTime = difference / minuteInMillis;
        if (minutesElapsedTime == 1){
            text = text + " " + minutesElapsedTime + " " + context.getResources().getString(R.string.minute);
        } else {
            text = text + " " + minutesElapsedTime + " " + context.getResources().getString(R.string.minutes);
        }

        return text;
    }

}
