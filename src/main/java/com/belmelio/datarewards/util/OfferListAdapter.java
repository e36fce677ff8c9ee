/*
 * Supplies offer rows to an AdapterView, picking one of three layouts per offer from its provider
 * string. getItemViewType and getViewTypeCount tell the list how rows may be recycled, and getView
 * either inflates a fresh row and caches its child views in a ViewHolder tag or reuses a recycled
 * row's holder, then binds the offer. Standard offers show a Picasso-loaded image, title,
 * description, a rounded payout with the stored currency and a chip per distinct readable offer
 * type; surveys show only the payout, and video rows hide their payout view.
 */
package com.belmelio.datarewards.util;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmelio.datarewards.CurrencyType;
import com.belmelio.datarewards.DataRewardsInitializer;
import com.belmelio.datarewards.R;
import com.belmelio.datarewards.model.Offer;
import com.belmelio.datarewards.model.OfferType;
import com.squareup.picasso.Picasso;
import com.wefika.flowlayout.FlowLayout;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import galbeza.framework.utility.CollectionUtils;
import galbeza.framework.utility.Preferences;

public class OfferListAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final List<Offer> offers;

    /**
     * Context and inflater come from fragment.getActivity(), so the fragment must be attached when
     * the adapter is built; the list is held by reference, not copied here.
     */
    public OfferListAdapter(Fragment fragment, List<Offer> offers) {
        this.context = fragment.getActivity();
        this.offers = offers;
        this.inflater = LayoutInflater.from(fragment.getActivity());
    }

    @Override
    public int getCount() {
        return offers.size();
    }

    @Override
    public Object getItem(int position) {
        return offers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id changes whenever items before it are added or removed.
        return position;
    }

    /**
     * Any provider other than "survey" or "video" becomes a standard offer; a switch on a null
     * String throws NullPointerException, so provider must be set.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;
        switch (offers.get(position).getProvider()) {
            case "survey":
                viewType = ItemType.SURVEY.ordinal();
                break;
            case "video":
                viewType = ItemType.VIDEO.ordinal();
                break;
            default:
                viewType = ItemType.OFFER.ordinal();
                break;
        }
        return viewType;
    }

    /**
     * The list keeps one recycle pool per type, and every ordinal returned by getItemViewType must
     * be below this count; adding an enum constant raises it automatically.
     */
    @Override
    public int getViewTypeCount() {
        return ItemType.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int itemType = getItemViewType(position);
        // A recycled convertView always comes from a row of the same view type, so the cast holder
        // matches the layout the branch below expects.
        if (convertView == null) {
            if (itemType == ItemType.OFFER.ordinal()) {
                convertView = inflater.inflate(R.layout.row_earn, parent, false);
                holder = new ViewHolder();
                holder.image = convertView.findViewById(R.id.iv_offer_image);
                holder.name = convertView.findViewById(R.id.tv_offer_name);
                holder.chips = convertView.findViewById(R.id.chip_offers);
                holder.chips.setClickable(false);
                holder.chips.setFocusable(false);
                holder.teaser = convertView.findViewById(R.id.tv_offer_teaser);
                holder.size = convertView.findViewById(R.id.tv_offer_size);
            } else if (itemType == ItemType.SURVEY.ordinal()) {
                convertView = inflater.inflate(R.layout.row_pollfish, parent, false);
                holder = new ViewHolder();
                holder.name = convertView.findViewById(R.id.text);
                holder.size = convertView.findViewById(R.id.tv_offer_size_pollfish);
            } else if (itemType == ItemType.VIDEO.ordinal()) {
                convertView = inflater.inflate(R.layout.row_video, parent, false);
                holder = new ViewHolder();
                holder.size = convertView.findViewById(R.id.tv_offer_size_video);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Offer offer = offers.get(position);
        if (itemType == ItemType.OFFER.ordinal()) {
            // A recycled row may still have a Picasso load in flight, so the else branch cancels
            // it and clears the image; otherwise an earlier offer's picture could appear.
            if (offer.getThumbnail() != null && !TextUtils.isEmpty(offer.getThumbnail().getHires())) {
                Picasso.with(context).load(offer.getThumbnail().getHires()).into(holder.image);
            } else {
                Picasso.with(context).cancelRequest(holder.image);
                holder.image.setImageDrawable(null);
            }
            holder.name.setText(offer.getTitle());
            holder.teaser.setText(offer.getDescription());
            String payoutString;
            // Payouts below 1 show as 1; others round to a whole number with %.0f, so 0.4 shows 1
            // and 12.6 shows 13, each followed by the stored currency.
            if (offer.getPayout() < 1) {
                payoutString = String.format("1 %s",Preferences.getCurrency());
            } else
                payoutString = String.format("%.0f %s",offer.getPayout(),Preferences.getCurrency());

            holder.size.setText(payoutString);
            List<OfferType> offerTypes = offer.getOfferTypes();
            // Clears chips left over from a recycled row, also when the offer has no types.
            holder.chips.removeAllViews();
            if (CollectionUtils.isNotEmpty(offerTypes)) {
                // The HashSet drops repeated readable names, so each label gets one chip, in no
                // fixed order.
                Set<String> types = new HashSet<>();
                for (OfferType type : offerTypes) {
                    if (!TextUtils.isEmpty(type.getReadable())) {
                        types.add(type.getReadable());
                    }
                }
                // The same params, with right and bottom margins of padding_chip, are set on every
                // chip and on its text view.
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                int padding = context.getResources().getDimensionPixelOffset(R.dimen.padding_chip);
                params.setMargins(0, 0, padding, padding);

                for (String type : types) {
                    LinearLayout chip = new LinearLayout(context);
                    chip.setBackgroundColor(Color.LTGRAY);
                    chip.setLayoutParams(params);

                    int hPadding = padding;
                    int vPadding = context.getResources().getDimensionPixelOffset(R.dimen.padding_chip_tb);
                    chip.setPadding(hPadding, vPadding, hPadding, vPadding);

                    TextView chipText = new TextView(context);
                    chipText.setTextSize(12);
                    chipText.setText(type);
                    chipText.setTextColor(Color.BLACK);
                    chipText.setLayoutParams(params);
                    chip.addView(chipText);
                    holder.chips.addView(chip);
                }
            }
        } else if (itemType == ItemType.SURVEY.ordinal()) {
            String payoutString;
            // Same payout rule as standard offers: under 1 shows 1, anything else is rounded to a
            // whole number.
            if (offer.getPayout() < 1) {
                payoutString = String.format("1 %s",Preferences.getCurrency());
            } else
                payoutString = String.format("%.0f %s",offer.getPayout(),Preferences.getCurrency());

            holder.size.setText(payoutString);
        } else if (itemType == ItemType.VIDEO.ordinal()) {
            String mbsDisplayName = CurrencyType.MBS.getDisplayName(context);
            String centsDisplayName = CurrencyType.CENTS.getDisplayName(context);
            String selectedValue = DataRewardsInitializer.getCurrency();

            float mbs = 0f;
            if(centsDisplayName.equalsIgnoreCase(selectedValue)) {
                mbs = DataRewardsInitializer.getConsumerShare() * 2.857143F;
            } else if(mbsDisplayName.equalsIgnoreCase(selectedValue)) {
                mbs = DataRewardsInitializer.getConsumerShare() * 2.857143F / DataRewardsInitializer.getPricePerMB() / 100;
            }
            float totalMbs = Math.round(mbs);
            totalMbs = Math.max(1, totalMbs);
            // The video payout is computed but not shown
            holder.size.setText("");
            // INVISIBLE rather than GONE keeps the text view's space in the row layout.
            holder.size.setVisibility(View.INVISIBLE);
        }


        return convertView;
    }

    /**
     * Ordinals serve as view type ids and so fall within 0 to getViewTypeCount() minus one.
     */
    enum ItemType {
        OFFER,
        SURVEY,
        VIDEO
    }

    /**
     * Caches a row's child views; fields its layout lacks stay null, and each binding branch of
     * getView reads only the fields its own layout filled.
     */
    private class ViewHolder {
        ImageView image;
        TextView name;
        FlowLayout chips;
        TextView teaser;
        TextView size;
    }
}
