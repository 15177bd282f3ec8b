/*
 * Shows read-only subproduct cards with a name, unit price, quantity and round photo. A price of 0
 * or a quantity of 0 shows as empty text rather than a number. The only callback is onPhotoClick,
 * which the holder sends from the photo view to the static listener with its position. Taps
 * elsewhere on the card do nothing.
 */
package com.solvarix.takeaway.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.solvarix.takeaway.R;
import com.solvarix.takeaway.entities.Subproduct;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SubproductAdapter extends RecyclerView.Adapter<SubproductAdapter.SubproductViewHolder> {

    private List<Subproduct> subproductList;
    private Context context;

    /**
     * Static, so every SubproductAdapter shares it. The photo handler calls it without checking,
     * so a listener must be set before any photo is tapped.
     */
    private static OnItemClickListener mItemClickListener;

    public SubproductAdapter(Context context, List<Subproduct> listSubproduct) {
        this.context = context;
        this.subproductList = listSubproduct;
    }

    @Override
    public int getItemCount() {
        return subproductList.size();
    }

    @Override
    public void onBindViewHolder(SubproductViewHolder holder, int i) {
        Subproduct subproduct = subproductList.get(i);

        holder.viewName.setText(subproduct.getName());
        // A price of 2.5 shows as "c/u: $ 2.50", using the default locale's decimal separator. A
        // price of exactly 0 shows nothing.
        holder.viewPrice.setText((subproduct.getPrice() != 0) ? String.format("c/u: $ %.2f", subproduct.getPrice()) : "");
        // A quantity of 3 shows as "3", while 0 leaves the field blank.
        holder.viewQuantity.setText((subproduct.getQuantity() == 0) ? "" : String.valueOf(subproduct.getQuantity()));

        if (!TextUtils.isEmpty(subproduct.getImageUrl())) {
            Picasso.with(context)
                    .load(subproduct.getImageUrl())
                    .error(R.drawable.no_photo)
                    .placeholder(R.drawable.no_photo)
                    .into(holder.viewPhoto);
        } else {
            // Clears a photo left in a recycled holder when this subproduct has no image URL.
            holder.viewPhoto.setImageResource(R.drawable.no_photo);
        }
    }

    @Override
    public SubproductViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.card_subproduct_only_info, viewGroup, false);
        return new SubproductViewHolder(itemView);
    }

    public static class SubproductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView viewName;
        protected TextView viewPrice;
        protected TextView viewQuantity;
        protected CircleImageView viewPhoto;

        public SubproductViewHolder(View view) {
            super(view);
            viewName = (TextView) view.findViewById(R.id.name_textview);
            viewPrice = (TextView) view.findViewById(R.id.price_textview);
            viewQuantity = (TextView) view.findViewById(R.id.quantity_textview);
            viewPhoto = (CircleImageView) view.findViewById(R.id.photo_imageView);
            view.setOnClickListener(this);

            // Photo taps get their own listener. Because the card's own onClick below is empty,
            // the photo is the only part of the card that reports taps.
            viewPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position bound to this holder at tap time, read through the outer
                    // holder reference.
                    mItemClickListener.onPhotoClick(v, SubproductViewHolder.this.getPosition());
                }
            });
        }

        @Override
        public void onClick(View v) {
        }
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public interface OnItemClickListener {
        void onPhotoClick(View view, int position);
    }
}
