/*
 * Builds one collapsible section per product category for a sectioned RecyclerView: a header with
 * the category title and an arrow, followed by product cards. Tapping the header flips the
 * expanded flag, so the section reports either all of its products or none. The same tap updates
 * the arrow and the title colour, then calls onCategoryClick. Tapping a card reports the product
 * id, not its position. The listener lives in a static field, so the section constructed or set
 * last replaces it for every section.
 */
package com.solvarix.takeaway.adapters;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.solvarix.takeaway.R;
import com.solvarix.takeaway.common.Utils;
import com.solvarix.takeaway.entities.Product;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

public class ExpandableCategorySection extends StatelessSection {

    String category;
    List<Product> listProducts;
    /**
     * Section count supplied by the caller; when it is 1 or less, header taps do nothing and the
     * section stays expanded.
     */
    int cantSections;
    /**
     * Starts true so every product shows on first display.
     */
    boolean expanded = true;

    public ExpandableCategorySection(String category, List<Product> listProducts, int cantSections,ExpandableCategorySection.OnItemClickListener itemClickListener) {
        // Header and card layouts handed to StatelessSection for this section's rows.
        super(R.layout.header_category_section, R.layout.card_product);

        this.category = category;
        this.listProducts = listProducts;

        // Writes the static listener, so building a new section also changes where taps from
        // existing sections go.
        mItemClickListener = itemClickListener;
        this.cantSections = cantSections;

    }

    @Override
    public int getContentItemsTotal() {
        // With three products this gives 3 when expanded and 0 when collapsed, which leaves only
        // the header row.
        return expanded ? listProducts.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ProductViewHolder itemHolder = (ProductViewHolder) holder;

        Product product = listProducts.get(position);

        // Kept on the holder so its click handler can report the product's id instead of a list
        // position.
        itemHolder.productId = product.getProductId();
        itemHolder.viewName.setText(product.getName());
        itemHolder.viewDescription.setText(product.getDescription());
        // Two decimals in the default locale, for example 12.5 becomes "$12.50".
        itemHolder.viewPrice.setText("$" + String.format("%.2f", product.getPrice()));
        Utils.setTextTachado(product.getPriceNoDiscount(), product.getPrice(), product.getDiscount(), itemHolder.viewOriginalPrice, itemHolder.viewDiscount);

        // A null or empty URL skips Picasso and shows no_photo directly; otherwise no_photo serves
        // as both the loading placeholder and the error image.
        if (!TextUtils.isEmpty(product.getImageUrl())) {
            Picasso.with(itemHolder.viewName.getContext()).load(product.getImageUrl()).error(R.drawable.no_photo).placeholder(R.drawable.no_photo).into(itemHolder.viewPhoto);
        }
        else {
            itemHolder.viewPhoto.setImageResource(R.drawable.no_photo);
        }
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

        headerHolder.tvTitle.setText(category);

        // Set again on every bind, which replaces the listener left on a recycled header view.
        headerHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a single section the tap changes nothing, so its products always stay
                // listed.
                if(cantSections>1){
                    expanded = !expanded;
                    headerHolder.imgArrow.setImageResource(
                            expanded ? R.drawable.ic_action_contract : R.drawable.ic_action_colpase
                    );
                    headerHolder.tvTitle.setTextColor(expanded ? ContextCompat.getColor(headerHolder.tvTitle.getContext(),R.color.colorDescriptionProductLight) :
                            ContextCompat.getColor(headerHolder.tvTitle.getContext(),R.color.colorDescriptionProductExtraLight));
                    // Runs after the flag and the header visuals change, so the listener sees the
                    // new expanded value through getContentItemsTotal.
                    mItemClickListener.onCategoryClick();
                }

            }
        });
    }

    public static class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected int productId;
        protected TextView viewName;
        protected TextView viewDescription;
        protected TextView viewPrice;
        protected ImageView viewPhoto;
        protected TextView viewOriginalPrice;
        protected TextView viewDiscount;

        public ProductViewHolder(View itemView) {
            super(itemView);

            viewName = (TextView) itemView.findViewById(R.id.name_textview);
            viewDescription = (TextView) itemView.findViewById(R.id.description_textview);
            viewPrice = (TextView) itemView.findViewById(R.id.price_textview);
            viewPhoto = (ImageView) itemView.findViewById(R.id.photo_imageView);
            viewOriginalPrice = (TextView)  itemView.findViewById(R.id.priceOriginal_textview);
            viewDiscount = (TextView)  itemView.findViewById(R.id.discount_textview);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, productId);
            }
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private final TextView tvTitle;
        private final ImageView imgArrow;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            this.rootView = itemView;
            this.tvTitle = (TextView) itemView.findViewById(R.id.category_text);
            this.imgArrow = (ImageView) itemView.findViewById(R.id.image_colapse);

        }
    }

    /**
     * Static, shared by every section and read by the static ProductViewHolder.
     */
    private static ExpandableCategorySection.OnItemClickListener mItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int productId);
        void onCategoryClick ();
    }

    public void SetOnItemClickListener(final ExpandableCategorySection.OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }
}
