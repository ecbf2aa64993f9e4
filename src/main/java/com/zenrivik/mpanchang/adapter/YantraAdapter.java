/*
 * Lists the two yantra products of a product catalog: the business yantra price with the vyapar
 * strings at index 0, and the navgrah yantra at index 1. Each row shows a struck-through actual
 * price, an offer price, a title, a description and an image. The constructor fills four parallel
 * arrays indexed by row position, and getItemCount is fixed at 2 to match them. Tapping a row
 * opens YantraAactivity with that product's number and prices plus the whole catalog.
 */
package com.zenrivik.mpanchang.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrivik.mpanchang.R;
import com.zenrivik.mpanchang.activity.YantraAactivity;
import com.zenrivik.mpanchang.model.productcatalog.IN;
import com.zenrivik.mpanchang.model.productcatalog.MPanchangProductCatalog;
import com.zenrivik.mpanchang.util.Preferences;

import java.util.ArrayList;

public class YantraAdapter extends RecyclerView.Adapter<YantraAdapter.YantraViewHolder> {

    private Context context;
    private ArrayList<IN> products;
    MPanchangProductCatalog catalog;
    Integer[] imageIds;
    String[] titles;
    String[] descriptions;
    String countryCode;

    public class YantraViewHolder extends RecyclerView.ViewHolder {
        // Widgets
        TextView priceText, offerPriceText, yantraNameText, yantraDescText, offerReportText;
        ImageView productImage;
        LinearLayout rowContainer;

        public YantraViewHolder(View view) {
            super(view);
            priceText = (TextView) view.findViewById(R.id.price_tv);
            offerPriceText = (TextView) view.findViewById(R.id.offer_price_tv);
            offerReportText = (TextView) view.findViewById(R.id.offer_report_tv);
            yantraNameText = (TextView) view.findViewById(R.id.yantra_name_row);
            yantraDescText = (TextView) view.findViewById(R.id.yantra_desc_row);
            productImage = (ImageView) view.findViewById(R.id.product_img);
            rowContainer = (LinearLayout) view.findViewById(R.id.row_container);
        }
    }

    public YantraAdapter(Context context, MPanchangProductCatalog catalog) {
        this.context = context;
        this.titles = new String[] { context.getResources().getString(R.string.vyapar_yantra),
                context.getResources().getString(R.string.navgrah_yantra)};
        this.descriptions = new String[] { context.getResources().getString(R.string.vyapar_desc),
                context.getResources().getString(R.string.navgrah_desc)};
        this.imageIds = new Integer[] { R.drawable.vyapar_yantra, R.drawable.navgrah_yantra };
        this.catalog = catalog;
        products = new ArrayList<IN>();
        // Each entry is the product's region price (IN). Both the actual and the offer
        // price are read from it when binding.
        products.add(catalog.getBusinessYantraPrice().getRegionPrice());
        products.add( catalog.getNavgrahYantraPrice().getRegionPrice());

        // If this is null or equals "IN" ignoring case, the offer report line stays visible; any
        // other code hides it.
        countryCode= Preferences.getInstance(context).getString("country_code");

    }

    @Override
    public int getItemCount() {
        // Fixed count. Every array filled in the constructor has exactly two entries, so a larger
        // count would index past them.
        return 2;
    }

    @Override
    public YantraViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(YantraViewHolder holder, int position) {
        bindYantraRow(holder, position);
    }

    public YantraViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_offer, parent, false);
        return new YantraViewHolder(view);
    }

    public void bindYantraRow(YantraViewHolder holder, final int position) {

        final SpannableString priceStr = new SpannableString(context.getString(R.string.price_one) + " " + context.getString(R.string.Rs) + " "+ products.get(position).getActualPrice());
        SpannableString offerPriceStr = new SpannableString(context.getString(R.string.offer_price1) + " " + context.getString(R.string.Rs) + " " + products.get(position).getOfferPrice());

        // Accent color runs from a fixed index to the end: 7 for the price string and 12 for the
        // offer string. The colored start does not follow the length of the localized label, and
        // setSpan throws if the string is shorter than that index.
        priceStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorAccent)), 7, priceStr.length(), 0);
        offerPriceStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorAccent)), 12, offerPriceStr.length(), 0);

        holder.priceText.setText(priceStr);
        // ORs in the strike-through flag while keeping the text's other paint flags, so the actual
        // price is drawn crossed out beside the offer price.
        holder.priceText.setPaintFlags(holder.priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.offerPriceText.setText(offerPriceStr);

        if(countryCode!=null && !countryCode.equalsIgnoreCase("IN"))
        {
            holder.offerReportText.setVisibility(View.GONE);
        }

        // Set row click event
        holder.rowContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // product_id is 1-based: position 0 sends 1 and position 1 sends 2. The cast
                // requires the context to be an AppCompatActivity, and the slide animation applies
                // to this activity start.
                context.startActivity(new Intent(context, YantraAactivity.class).putExtra("product_id", position + 1)
                        .putExtra("getActualPrice",products.get(position).getActualPrice())
                        .putExtra("getOfferPrice",products.get(position).getOfferPrice()).putExtra("comboPrice",catalog));
                ((android.support.v7.app.AppCompatActivity) context).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });

        // Titles, descriptions and images are read at the same position as products, so the order
        // built in the constructor must stay aligned across all four arrays.
        holder.yantraNameText.setText(titles[position]);
        holder.yantraDescText.setText(descriptions[position]);
        holder.productImage.setImageResource(imageIds[position]);
    }

}
