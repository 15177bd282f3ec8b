/*
 * Renders order items as cards. Each card shows the name, description and photo of the item's
 * Product, along with the item's unit price, subtotal, quantity and extra information text. It
 * also shows the price of the selected subproducts. Each card has three tap targets, the whole
 * card, the photo and the additionals button, and each calls a different method of one
 * OnItemClickListener with the adapter position. That listener is a static field shared by every
 * ItemAdapter instance.
 */
package com.solvarix.takeaway.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.solvarix.takeaway.R;
import com.solvarix.takeaway.common.Utils;
import com.solvarix.takeaway.entities.Item;

import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

    /**
     * Used for the Picasso loads in onBindViewHolder.
     */
    private Context context;

    private List<Item> itemList;

    public ItemAdapter(Context context, List<Item> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    @Override
    public int getItemCount() {
        return this.itemList.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int i) {
        Item item = itemList.get(i);

        itemViewHolder.viewName.setText(item.getProduct().getName());
        itemViewHolder.viewDescription.setText(item.getProduct().getDescription());
        // Both amounts use two decimals, for example a price of 4 and a subtotal of 12 show as
        // "$4.00" and "$12.00"; the subtotal comes from the item and is not computed here.
        itemViewHolder.viewPrice.setText("$" + String.format("%.2f", item.getPrice()));
        itemViewHolder.viewSubtotal.setText("$" + String.format("%.2f", item.getSubtotal()));
        itemViewHolder.viewClarifications.setText(item.getExtraInformation());
        itemViewHolder.viewQuantity.setText(String.valueOf(item.getQuantity()));

        // Same fallback as the photo rule elsewhere: a null or empty URL shows no_photo directly,
        // otherwise no_photo is the placeholder and error image.
        if (!TextUtils.isEmpty(item.getProduct().getImageUrl())) {
            Picasso.with(context).load(item.getProduct().getImageUrl()).error(R.drawable.no_photo).placeholder(R.drawable.no_photo).into(itemViewHolder.viewPhoto);
        }
        else {
            itemViewHolder.viewPhoto.setImageResource(R.drawable.no_photo);
        }

        // The button depends on how many subproducts are selected, while the price lines below
        // depend on their total price; two selected subproducts priced 0 therefore show the button
        // but hide the price lines.
        if(Utils.getQuantitySubProductsSelected(item.getSubproductList())>0){
            itemViewHolder.viewButtonAditionals.setVisibility(View.VISIBLE);
        }
        else{
            // Both branches set visibility on every bind because holders are recycled and could
            // keep the state of an earlier item; GONE also frees the button's space.
            itemViewHolder.viewButtonAditionals.setVisibility(View.GONE);
        }
        if (Utils.getTotalPriceSubProductsSelected(item.getSubproductList())>0){
            itemViewHolder.viewAditionals.setVisibility(View.VISIBLE);
            itemViewHolder.viewAditionalsTitle.setVisibility(View.VISIBLE);
            // Writes a space after the sign, for example 3.5 becomes "$ 3.50"; the total is
            // computed again here instead of reusing the value from the check above.
            itemViewHolder.viewAditionals.setText(String.format("$ %.2f", Utils.getTotalPriceSubProductsSelected(item.getSubproductList())));

        }
        else {
            itemViewHolder.viewAditionals.setVisibility(View.GONE);
            itemViewHolder.viewAditionalsTitle.setVisibility(View.GONE);
        }

    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_item, viewGroup, false);

        return new ItemViewHolder(itemView);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView viewName;
        protected TextView viewDescription;
        protected TextView viewPrice;
        protected ImageView viewPhoto;
        protected TextView viewSubtotal;
        protected TextView viewClarifications;
        protected TextView viewQuantity;
        protected TextView viewAditionals;
        protected TextView viewAditionalsTitle;
        protected Button viewButtonAditionals;

        public ItemViewHolder(View itemView) {
            super(itemView);

            viewName = (TextView) itemView.findViewById(R.id.name_textview);
            viewDescription = (TextView) itemView.findViewById(R.id.description_textview);
            viewPrice = (TextView) itemView.findViewById(R.id.price_textview);
            viewPhoto = (ImageView) itemView.findViewById(R.id.photo_imageView);
            viewSubtotal = (TextView) itemView.findViewById(R.id.subtotal_textview);
            viewClarifications = (TextView) itemView.findViewById(R.id.clarifications_textview);
            viewQuantity = (TextView) itemView.findViewById(R.id.quantity_textview);
            viewAditionals = (TextView) itemView.findViewById(R.id.aditionals_textview);
            viewAditionalsTitle = (TextView) itemView.findViewById(R.id.aditionals_title_textview);
            viewButtonAditionals = (Button) itemView.findViewById(R.id.btn_adicionales);

            // Whole-card taps go to onClick below; the photo and the button have their own
            // listeners, so taps on them arrive as their own callbacks and not as item clicks.
            itemView.setOnClickListener(this);

            viewPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onPhotoClick(v,getPosition());
                }
            });

            viewButtonAditionals.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        // Reports only the position; the view passed in is the button itself.
                        mItemClickListener.onVerAditionalsClick(v, getPosition());
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, getPosition());
            }
        }
    }

    /**
     * Static so the static nested ItemViewHolder can reach it; setting it on any ItemAdapter
     * replaces it for all.
     */
    private static OnItemClickListener mItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onVerAditionalsClick(View view, int position);
        void onPhotoClick(View v, int position);
    }

    public void SetOnItemClickListener(final OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }
}
