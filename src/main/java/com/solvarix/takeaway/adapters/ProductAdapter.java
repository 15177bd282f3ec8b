/*
 * Shows products as cards in a RecyclerView. onCreateViewHolder inflates one card per holder, and
 * onBindViewHolder fills it from the product at that position: name, description, price, the
 * crossed-out original price with its discount, and a photo. A tap on a card goes to the
 * OnItemClickListener last set, along with the holder's position. The listener is kept in a static
 * field, so every ProductAdapter shares it, and it stays set after the adapter is discarded.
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
import com.solvarix.takeaway.common.Utils;
import com.solvarix.takeaway.entities.Product;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    /**
     * The caller's list is stored by reference. Edits made to it elsewhere appear on screen only
     * once the adapter is notified.
     */
    private List<Product> productList;
    private Context context;

    /**
     * Static, so the static nested ProductViewHolder can read it. Calling SetOnItemClickListener
     * on any instance replaces it for all instances.
     */
    private static OnItemClickListener mItemClickListener;

    public ProductAdapter(Context context, List<Product> listProduct) {
        this.context = context;
        this.productList = listProduct;
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    @Override
    public void onBindViewHolder(ProductViewHolder productViewHolder, int i) {
        Product product = productList.get(i);

        productViewHolder.viewName.setText(product.getName());
        productViewHolder.viewDescription.setText(product.getDescription());
        // String.format uses the default locale, so a price of 12.5 shows as "$12.50" and the
        // decimal separator follows the device's locale.
        productViewHolder.viewPrice.setText("$" + String.format( "%.2f", product.getPrice()));
        // Passes the undiscounted price, the current price and the discount to Utils, together
        // with the two views it writes the original price and the discount into.
        Utils.setTextTachado(product.getPriceNoDiscount(), product.getPrice(), product.getDiscount(), productViewHolder.viewOriginalPrice, productViewHolder.viewDiscount);

        // A null or empty URL skips the download. The else branch also clears any photo left in a
        // recycled holder. Placeholder and error use the same drawable, so a failed load looks the
        // same as having no photo.
        if (!TextUtils.isEmpty(product.getImageUrl())) {
            Picasso.with(context)
                    .load(product.getImageUrl())
                    .error(R.drawable.no_photo)
                    .placeholder(R.drawable.no_photo)
                    .into(productViewHolder.viewPhoto);
        } else {
            productViewHolder.viewPhoto.setImageResource(R.drawable.no_photo);
        }
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.card_product, viewGroup, false);
        return new ProductViewHolder(itemView);
    }

    public static class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView viewName;
        protected TextView viewDescription;
        protected TextView viewPrice;
        protected ImageView viewPhoto;
        protected TextView viewOriginalPrice;
        protected TextView viewDiscount;

        public ProductViewHolder(View view) {
            super(view);
            viewName = (TextView) view.findViewById(R.id.name_textview);
            viewDescription = (TextView) view.findViewById(R.id.description_textview);
            viewPrice = (TextView) view.findViewById(R.id.price_textview);
            viewPhoto = (ImageView) view.findViewById(R.id.photo_imageView);
            viewOriginalPrice = (TextView) view.findViewById(R.id.priceOriginal_textview);
            viewDiscount = (TextView) view.findViewById(R.id.discount_textview);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // item click event
            if (mItemClickListener != null) {
                // getPosition gives the position of the item bound to this holder at the moment of
                // the tap.
                mItemClickListener.onItemClick(v, getPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
}
