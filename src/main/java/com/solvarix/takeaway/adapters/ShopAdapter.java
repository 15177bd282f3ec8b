/*
 * Shows shops as cards in a RecyclerView. Each card has a "company - name" title, description,
 * address, schedule, distance from the user and a logo. ShopViewHolder looks up its views once
 * when its card is inflated, and onBindViewHolder writes into them for the shop at each position.
 * A card tap goes through the holder to this adapter's own listener, with the tapped position.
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
import com.solvarix.takeaway.MainActivity;
import com.solvarix.takeaway.R;
import com.solvarix.takeaway.common.Utils;
import com.solvarix.takeaway.entities.Shop;

import java.util.List;

public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ShopViewHolder> {

    private List<Shop> shopList;
    private Context context;

    /**
     * Each adapter keeps its own listener, and nothing outlives the adapter's screen.
     */
    private OnItemClickListener mItemClickListener;

    public ShopAdapter(Context context, List<Shop> listShopBranch) {
        this.context = context;
        this.shopList = listShopBranch;
    }

    @Override
    public int getItemCount() {
        return shopList.size();
    }

    @Override
    public void onBindViewHolder(ShopViewHolder holder, int i) {
        Shop shop = shopList.get(i);

        // A company "A" and a name "B" give "A - B". String.concat needs a non-null argument, so
        // the name must be set, and the company name must be set too because concat is called on
        // it.
        holder.viewName.setText(shop.getCompanyName().concat(" - ").concat(shop.getName()));
        holder.viewDescription.setText(shop.getDescription());
        holder.viewAddress.setText(shop.getAddress());
        holder.viewSchedule.setText(shop.getSchedule());
        // Reads the static MainActivity.myPosition at bind time. A row's distance is therefore
        // worked out from whatever position was stored when it was bound, and it changes only when
        // the row is bound again.
        holder.viewDistance.setText(Utils.getDistance(MainActivity.myPosition, shop.getLatitude(), shop.getLongitude()));

        // A null or empty logo URL skips the download. The else branch also clears a logo left in
        // a recycled holder, and a failed download falls back to the same no-photo drawable.
        if (!TextUtils.isEmpty(shop.getLogoUrl())) {
            Picasso.with(context)
                    .load(shop.getLogoUrl())
                    .error(R.drawable.no_photo) // optional
                    .placeholder(R.drawable.no_photo)
                    .into(holder.viewPhoto);
        } else {
            holder.viewPhoto.setImageResource(R.drawable.no_photo);
        }
    }

    @Override
    public ShopViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.card_shop, viewGroup, false);
        return new ShopViewHolder(itemView);
    }

    /**
     * An inner class rather than a static one, so each holder holds a reference to the adapter
     * that created it. That is how onClick reaches the adapter's instance listener.
     */
    public class ShopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView viewName;
        protected TextView viewDescription;
        protected TextView viewAddress;
        protected TextView viewSchedule;
        protected ImageView viewPhoto;
        protected TextView viewDistance;

        public ShopViewHolder(View view) {
            super(view);
            viewName = (TextView) view.findViewById(R.id.name_textview);
            viewDescription = (TextView) view.findViewById(R.id.description_textview);
            viewAddress = (TextView) view.findViewById(R.id.address_textview);
            viewSchedule = (TextView) view.findViewById(R.id.schedule_textview);
            viewPhoto = (ImageView) view.findViewById(R.id.photo_imageView);
            viewDistance = (TextView) view.findViewById(R.id.distance_textview);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // item click event
            if (mItemClickListener != null) {
                // Reports the position bound to this holder at the moment of the tap. Nothing is
                // reported while no listener is set.
                mItemClickListener.onItemClick(v, getPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Replaces this adapter's listener.
     */
    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
}
