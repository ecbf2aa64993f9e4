/*
 * Feeds a card list to the cover flow; it keeps the list passed in rather than copying it.
 * getCount and getItem read that list by position, and getView builds each item from
 * item_flow_view, caching its views in a ViewHolder.
 */
package com.zenrivik.mpanchang.activity.tarot;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrivik.mpanchang.R;

import java.util.ArrayList;

public class TarotCardAdapter extends BaseAdapter {

    private AppCompatActivity activity;
    private ArrayList<TarotCard> cards;

    public TarotCardAdapter(AppCompatActivity activity, ArrayList<TarotCard> cards) {
        this.activity = activity;
        this.cards = cards;
    }


    /**
     * Return TarotCard with position
     */
    public TarotCard getCard(int position) {
        return cards.get(position);
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        return getCard(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows list order rather than the card itself.
        return position;
    }

    /**
     * Reuses the item view through its holder
     */

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new view is inflated only when no recycled one is offered; its image and label lookups
        // are cached in a ViewHolder kept as the tag, so recycled views skip findViewById.
        if (convertView == null) {
            convertView = ((LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.item_flow_view, null, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both fields are set on every call because a recycled view still shows the card it last
        // held.
        holder.imageView.setImageResource(cards.get(position).getImageResId());
        holder.nameView.setText(cards.get(position).getName());
        return convertView;
    }

    private static class ViewHolder {

        private ImageView imageView;
        private TextView nameView;

        public ViewHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.image);
            nameView = (TextView) view.findViewById(R.id.name);
        }
    }
}
