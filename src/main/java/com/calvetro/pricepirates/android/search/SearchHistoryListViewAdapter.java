/*
 * Fills each row of a search-history list with an item's caption, an optional details line and its
 * last-search time. getView reuses recycled rows through a holder kept in the row's tag, so the
 * four child views are looked up only when a row is first inflated. The label strings are read
 * from resources once, in the constructor, and handed to the SearchParams formatting methods. Both
 * the row count and the row data come from the list passed to the constructor.
 */
package com.calvetro.pricepirates.android.search;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.Utils;

import java.util.List;

public class SearchHistoryListViewAdapter extends ArrayAdapter<SearchHistoryItem> {

    // attributes
    private List<SearchHistoryItem> mLstItems;
    private LayoutInflater mInflater;
    /**
     * Drawable for each row's image view; it is applied only when above zero, so zero leaves the
     * image as the layout defines it.
     */
    private int mImageRessourceId;

    /**
     * Cached once so getView does no resource lookups per row.
     */
    private String mTxtLastSearchLabel;
    private String mTxtBarcodeLabel;
    private String mTxtEbayLocalSearchLabel;

    // const
    public SearchHistoryListViewAdapter(Context context,
                              int resourceId, List<SearchHistoryItem> items, int imageResourceId) {
        super(context, resourceId, items);
        mLstItems = items;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageRessourceId = imageResourceId;

        // language strings
        Resources res = context.getResources();
        mTxtLastSearchLabel = res.getString(R.string.txt_search_history_last_searched_label);
        mTxtBarcodeLabel = res.getString(R.string.txt_search_history_barcode_label);
        mTxtEbayLocalSearchLabel = res.getString(R.string.txt_search_history_ebay_local_label);
    }

    // item count
    @Override
    public int getCount() {
        // Counts the list held in mLstItems, so adding to or removing from that list changes the
        // row count once the list view is refreshed.
        return mLstItems.size();
    }

    // view
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderHistoryItem holder = null;
        SearchHistoryItem rowItem = mLstItems.get(position);

        // init views for row
        if (convertView == null) {
            // row layout
            convertView = mInflater.inflate(R.layout.row_searchhistory, null);

            // row fields
            holder = new ViewHolderHistoryItem();
            holder.tvKeywords = (TextView) convertView.findViewById(R.id.row_searchhistory_keywords);
            holder.tvDetails = (TextView) convertView.findViewById(R.id.row_searchhistory_details);
            holder.tvTime = (TextView) convertView.findViewById(R.id.row_searchhistory_time);
            holder.ivAction = (ImageView) convertView.findViewById(R.id.row_searchhistory_image);

            // The holder stored in the tag lets a recycled row skip the findViewById calls.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderHistoryItem) convertView.getTag();
        }

        // set data to row
        holder.tvKeywords.setText(rowItem.searchParams.getCaption(mTxtBarcodeLabel));

        // Joins the optional detail parts with ", ". For example, the scanned-code text "\"Foo\""
        // and the local-search text "label 12345" give "\"Foo\", label 12345".
        StringBuilder sb = new StringBuilder();

        // scanned code infos
        String strCodeInfos = rowItem.searchParams.getScannedCodeInfos();
        // getScannedCodeInfos returns text only for scanned-code searches that have keywords, so
        // keyword searches add nothing here.
        if ((strCodeInfos != null) && (!strCodeInfos.isEmpty())) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(strCodeInfos);
        }

        // ebay local search infos
        String strEbayLocalSearchInfos = rowItem.searchParams.getEbayLocalSearchInfos(mTxtEbayLocalSearchLabel);
        if ((strEbayLocalSearchInfos != null) && (!strEbayLocalSearchInfos.isEmpty())) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(strEbayLocalSearchInfos);
        }

        // An empty details text hides the view (GONE), so the row collapses to keywords and time.
        if (sb.length() > 0) {
            holder.tvDetails.setText(sb.toString());
            holder.tvDetails.setVisibility(View.VISIBLE);
        } else {
            holder.tvDetails.setVisibility(View.GONE);
        }

        // The stored timestamp is cast to int for the day count.
        int daysBetween = Utils.getDaysBetween(Utils.getTimestampNow(), (int)rowItem.timestampLastSearch);
        boolean isTimeVisible = true;
        // Searches made 7 or more days ago pass false as the time flag to the display-string call.
        if (daysBetween >= 7) {
            isTimeVisible = false;
        }
        holder.tvTime.setText(String.format("%s %s", mTxtLastSearchLabel, Utils.getDisplayStringFromTimestamp(rowItem.timestampLastSearch, isTimeVisible, false)));

        if (mImageRessourceId > 0) {
            holder.ivAction.setImageResource(mImageRessourceId);
        }

        return convertView;
    }

    // row view holder class
    private static class ViewHolderHistoryItem {
        TextView tvKeywords;
        TextView tvDetails;
        ImageView ivAction;
        TextView tvTime;
    }

}
