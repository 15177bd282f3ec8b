/*
 * Lets the user choose quantities of subproducts. Each card shows a name, unit price, current
 * quantity and photo, with increase and decrease buttons. onBindViewHolder gives each holder an
 * OnQuantityClickListener that changes the Subproduct objects in the adapter's list and redraws
 * the quantity. The holder's buttons call that listener first, then report updateQuantitySelected
 * to the static OnItemClickListener. An increase is allowed only while the total that Utils
 * computes over the whole list is below maxCant. Photo taps go to onPhotoClick.
 */
package com.solvarix.takeaway.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.squareup.picasso.Picasso;
import com.solvarix.takeaway.R;
import com.solvarix.takeaway.common.Utils;
import com.solvarix.takeaway.entities.Subproduct;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SubproductSelectAdapter extends RecyclerView.Adapter<SubproductSelectAdapter.SubproductViewHolder> {

    private List<Subproduct> subproductList;
    private Context context;
    private int minCant;
    /**
     * The upper limit onIncrease compares against Utils' total for the whole list, not against one
     * item's quantity.
     */
    private int maxCant;

    /**
     * Static and shared by every SubproductSelectAdapter. The photo and button handlers call it
     * without checking, so it must be set before the first tap.
     */
    private static OnItemClickListener mItemClickListener;

    public SubproductSelectAdapter(Context context, List<Subproduct> listSubproduct, int minCant, int maxCant) {
        this.context = context;
        this.subproductList = listSubproduct;
        this.minCant = minCant;
        this.maxCant = maxCant;
    }

    @Override
    public int getItemCount() {
        return subproductList.size();
    }

    @Override
    public SubproductViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.card_subproduct_select, viewGroup, false);
        return new SubproductViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SubproductViewHolder viewHolder, final int i) {
        Subproduct subproduct = subproductList.get(i);

        viewHolder.viewName.setText(subproduct.getName());
        viewHolder.viewPrice.setText((subproduct.getPrice() != 0) ? String.format("c/u: $ %.2f", subproduct.getPrice()) : "");
        // Unlike the read-only adapter, a quantity of 0 is shown here as "0".
        viewHolder.viewQuantity.setText(String.valueOf(subproduct.getQuantity()));

        if (!TextUtils.isEmpty(subproduct.getImageUrl())) {
            Picasso.with(context)
                    .load(subproduct.getImageUrl())
                    .error(R.drawable.no_photo)
                    .placeholder(R.drawable.no_photo)
                    .into(viewHolder.viewPhoto);
        } else {
            viewHolder.viewPhoto.setImageResource(R.drawable.no_photo);
        }

        // Each bind replaces the holder's quantity listener, so a recycled holder acts only
        // through its latest binding. The listener indexes the list with the position the holder
        // passes at tap time, not with i.
        viewHolder.setOnQuantityClickListener(new OnQuantityClickListener() {
            @Override
            public void onIncrease(View view, int position) {
                // With maxCant 3 and two items at quantities 1 and 2, the total is 3, which is not
                // below 3, so nothing is increased.
                if (Utils.getQuantitySubProductsSelected(subproductList) < maxCant) {
                    (subproductList.get(position)).increaseQuantity();
                }
                // Runs even when the limit blocked the increase, so the text always matches the
                // model.
                viewHolder.viewQuantity.setText(String.valueOf((subproductList.get(position)).getQuantity()));
            }

            @Override
            public void onDecrease(View view, int position) {
                (subproductList.get(position)).decreaseQuantity();
                viewHolder.viewQuantity.setText(String.valueOf((subproductList.get(position)).getQuantity()));
            }
        });
    }

    public static class SubproductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView viewName;
        protected TextView viewPrice;
        private TextView viewQuantity;
        protected CircleImageView viewPhoto;
        private CircleButton increaseButton;
        private CircleButton decreaseButton;
        /**
         * Set on every bind by onBindViewHolder. The buttons call it directly, so a holder must be
         * bound before its buttons can be tapped.
         */
        private OnQuantityClickListener mQuantityListener;

        public SubproductViewHolder(View view) {
            super(view);
            viewName = (TextView) view.findViewById(R.id.name_textview);
            viewPrice = (TextView) view.findViewById(R.id.price_textview);
            increaseButton = (CircleButton) view.findViewById(R.id.increase_button);
            viewQuantity = (TextView) view.findViewById(R.id.quantity_textview);
            decreaseButton = (CircleButton) view.findViewById(R.id.decrease_button);
            viewPhoto = (CircleImageView) view.findViewById(R.id.photo_imageView);
            view.setOnClickListener(this);

            viewPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onPhotoClick(v, SubproductViewHolder.this.getPosition());
                }
            });

            increaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Changes the quantity before notifying the outer listener, so
                    // updateQuantitySelected sees the new value.
                    mQuantityListener.onIncrease(v, SubproductViewHolder.this.getPosition());
                    mItemClickListener.updateQuantitySelected(v, SubproductViewHolder.this.getPosition());
                }
            });
            decreaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same order as the increase button: the model changes first, then the
                    // outer listener is told.
                    mQuantityListener.onDecrease(v, SubproductViewHolder.this.getPosition());
                    mItemClickListener.updateQuantitySelected(v, SubproductViewHolder.this.getPosition());
                }
            });
        }

        /**
         * Empty, so a tap on the card itself does nothing; only the photo and the two buttons
         * respond.
         */
        @Override
        public void onClick(View v) {
        }

        public void setOnQuantityClickListener(final OnQuantityClickListener mQuantityListener) {
            this.mQuantityListener = mQuantityListener;
        }

    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public interface OnItemClickListener {
        void onPhotoClick(View view, int position);
        void updateQuantitySelected(View view, int position);
    }

    public interface OnQuantityClickListener {
        void onIncrease(View view, int position);
        void onDecrease(View view, int position);
    }

}
