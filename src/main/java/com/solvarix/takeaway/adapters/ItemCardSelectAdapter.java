/*
 * Lists saved payment cards. Each row has a radio button, a label built from the payment method id
 * and the last four digits, and the method's thumbnail. The check mark and the row background come
 * from each Card's isSelected and isLongSelected flags, read at bind time. Nothing here changes
 * those flags, so the ClickListener has to update the cards and refresh the list before taps show
 * on screen. The listener is a static field shared by all instances.
 */
package com.solvarix.takeaway.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.solvarix.takeaway.R;
import com.solvarix.takeaway.entities.Card;

import java.util.List;

public class ItemCardSelectAdapter extends RecyclerView.Adapter<ItemCardSelectAdapter.ItemViewHolder> {

    private List<Card> cards;
    private LayoutInflater layoutInflater;

    public ItemCardSelectAdapter(Context context, List<Card> listData) {
        this.cards = listData;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_cards, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Card card = this.cards.get(position);

        // For example, method id "visa" with digits "1234" gives "visa terminada en 1234".
        String cardLabel = card.getPayment_method().getId().concat(" terminada en ").concat(card.getLast_four_digits());

        holder.txtCardName.setText(cardLabel);

        // Set on every bind so a recycled holder does not keep another card's check state.
        holder.radio.setChecked(card.isSelected());

        selectLongRow(holder, card);

        // No placeholder or error image is given here, unlike the product photos.
        Picasso.with(holder.itemView.getContext()).load(card.getPayment_method().getThumbnail()).into(holder.imgCard);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they follow list order rather than the card.
        return position;
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    public void setOnClickListener(ClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    private static ClickListener mItemClickListener;

    public interface ClickListener {
        void onclick(int position);
        void onLongClick(int position);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView txtCardName;
        protected ImageView imgCard;
        protected AppCompatRadioButton radio;
        protected RelativeLayout row;

        public ItemViewHolder(View itemView) {
            super(itemView);

            this.txtCardName = (TextView) itemView.findViewById(R.id.txt_card_name);
            this.imgCard = (ImageView) itemView.findViewById(R.id.img_card);
            this.radio = (AppCompatRadioButton) itemView.findViewById(R.id.radio_button);
            this.row = (RelativeLayout) itemView.findViewById(R.id.row);

            // The radio button handles its own taps, so it is wired to the same itemClick as the
            // row and both report onclick.
            radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClick();
                }
            });

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onLongClick(getPosition());
                    }

                    // Returning true marks the long press as handled, so Android does not also
                    // deliver a normal click for it.
                    return true;
                }
            });
        }

        @Override
        public void onClick(View v) {
            itemClick();
        }

        private void itemClick() {
            if (mItemClickListener != null) {
                mItemClickListener.onclick(getPosition());
            }
        }
    }

    private void selectLongRow(ItemViewHolder holder, Card item) {
        // Long-selected cards get a darker gray background and others white; setting it on every
        // bind resets recycled rows.
        holder.row.setBackgroundColor(
                ContextCompat.getColor(holder.itemView.getContext(),item.isLongSelected() ? R.color.mpsdk_darker_gray : R.color.colorWhite)
        );
    }
}
