package com.calvetro.pricepirates.android.navigation;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.ui.universal.GenericSelectorView;

import java.util.ArrayList;

public class NavigationListViewAdapter extends ArrayAdapter<NavigationItem>
{
    // determine the item type of the list items
    private static final int    TYPE_UNKNOWN    = 0;
    private static final int    TYPE_ITEM       = 1;
    private static final int    TYPE_DIVIDER    = 2;

    // color definations
    private static final int    COLOR_ITEM_NOT_SELECTED         = Color.TRANSPARENT;
    /**
     * Alpha 170 of 255 gives a grey about two thirds opaque.
     */
    private static final int    COLOR_ITEM_SELECTED             = Color.argb(170, 80, 80, 80);
    private static final int    COLOR_COUNTER_BACKGROUND        = Color.argb(255, 51, 181, 229);
    private static final int    COLOR_COUNTER_TEXT              = Color.WHITE;
    private static final int    COLOR_DIVIDER_BACKGROUND        = Color.BLACK;

    // ids
    private static final int ID_COUNTER = 100;

    private Context                     mContext;
    private LayoutInflater              mInflater;
    private ArrayList<NavigationItem>   mLstItems;

    // class to hold "item" row elements
    private static class ViewHolderItem
    {
        public Space                    spSubItem;
        public ImageView                ivIcon;
        public TextView                 txtTitle;
        public GenericSelectorView      gsvCounter;
    }

    // class to hold "divider" row elements
    private static class ViewHolderDivider
    {
        public View                     vwLine;
    }

    // constructor
    public NavigationListViewAdapter(Context context, int resource, ArrayList<NavigationItem> new_lstItems)
    {
        // initialize
        super(context, resource, new_lstItems);
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This is the same list object the ArrayAdapter base works on, so getItemViewType and
        // getItemId see the same contents as getItem.
        mLstItems = new_lstItems;
    }

    /**
     * This must exceed every value getItemViewType returns (0, 1 and 2), because ListView uses
     * those values as indexes into its recycle pools.
     */
    @Override
    public int getViewTypeCount()
    {
        // three types (item view, divider view, unknown)
        return 3;
    }

    @Override
    public int getItemViewType(int position)
    {
        // empty list => type unknown
        if (mLstItems.size() == 0)
        {
            // With no items the adapter answers without indexing the list.
            return TYPE_UNKNOWN;
        }

        // determine item type to return
        return mLstItems.get(position).getType() == NavigationItem.NavigationItemType.NavigationItemTypeClickable
                ? TYPE_ITEM
                : TYPE_DIVIDER;
    }

    @Override
    public long getItemId(int position)
    {
        // empty list => item id 0
        if (mLstItems.size() == 0)
        {
            return 0;
        }

        // return id of the NavigationItem found in the list
        return mLstItems.get(position).getItemId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final int listViewItemType = getItemViewType(position);

        ViewHolderDivider holderDivider;
        ViewHolderItem    holderItem;
        NavigationItem    rowItem = getItem(position);

        // ListView hands back only a view of the same type as this position. A recycled
        // convertView therefore carries a ViewHolderDivider tag in this branch and a
        // ViewHolderItem tag in the item branch.
        if (listViewItemType == TYPE_DIVIDER)
        {
            //
            // show divider row
            //
            if (convertView != null)
            {
                // preferred alternative: reuse existing views (are not NULL)
                holderDivider = (ViewHolderDivider) convertView.getTag();
            }
            else
            {
                // no existing views => create new view devider ViewHolderItem and put it into the Tag List
                holderDivider = new ViewHolderDivider();
                convertView = mInflater.inflate(R.layout.row_navigation_divider, null);
                holderDivider.vwLine = convertView.findViewById(R.id.row_navigation_divider_line);

                convertView.setTag(holderDivider);
            }

            // fill new view with contents
            holderDivider.vwLine.setVisibility(rowItem.getShowDividerLine() ? View.VISIBLE : View.INVISIBLE);

            // The line above is made INVISIBLE rather than GONE, so it keeps its space and divider
            // rows keep one height whether or not the line is shown.
            convertView.setBackgroundColor(COLOR_DIVIDER_BACKGROUND);
        }
        else
        {
            // Every property below, including the background in both selection branches, is set on
            // each bind because a recycled row may still show the state of the row it held before.
            // Selection is read from the NavigationManager singleton, so a changed selection
            // appears only when rows are redrawn.
            if (listViewItemType == TYPE_ITEM)
            {
                //
                // show item row
                //
                if (convertView != null)
                {
                    // preferred alternative: reuse existing views (are not NULL)
                    holderItem = (ViewHolderItem) convertView.getTag();
                }
                else
                {
                    // no existing views => create new view ViewHolderItem and put it into the Tag List
                    holderItem = new ViewHolderItem();
                    convertView = mInflater.inflate(R.layout.row_navigation_item, null);
                    holderItem.spSubItem = (Space) convertView.findViewById(R.id.row_navigation_item_space_subitem);
                    holderItem.ivIcon = (ImageView) convertView.findViewById(R.id.row_navigation_item_icon);
                    holderItem.txtTitle = (TextView) convertView.findViewById(R.id.row_navigation_item_title);
                    holderItem.gsvCounter = (GenericSelectorView) convertView.findViewById(R.id.row_navigation_item_counter);

                    convertView.setTag(holderItem);
                }

                // fill new view with contents
                holderItem.spSubItem.setVisibility(rowItem.getParentItemId() > 0 ? View.VISIBLE : View.GONE);
                // The Space above indents only child rows (parent id above 0). GONE gives
                // top-level rows no indent at all.
                holderItem.ivIcon.setImageResource(rowItem.getImageResourceId());
                holderItem.txtTitle.setText(rowItem.getTitleNavigation());

                // show or hide counter?
                if (!rowItem.getShowCounter())
                {
                    // hide counter
                    holderItem.gsvCounter.setVisibility(View.GONE);
                }
                else
                {
                    // show counter and prepare data for it
                    holderItem.gsvCounter.setVisibility(View.VISIBLE);
                    // These counter settings are constant. They are applied on every bind so a
                    // freshly inflated counter and a recycled one end up configured alike.
                    holderItem.gsvCounter.setDrawOnlySelectedItem(true);
                    holderItem.gsvCounter.setItemShowBackgroundColor(false);
                    holderItem.gsvCounter.setItemShowCaption(true);
                    holderItem.gsvCounter.setItemWidth(40);
                    holderItem.gsvCounter.setItemHeight(24);
                    holderItem.gsvCounter.setBackgroundRounding(4);
                    holderItem.gsvCounter.setItemRounding(4);
                    holderItem.gsvCounter.setItemRoundingOnlyFirstLast(false);
                    holderItem.gsvCounter.setBackgroundColor(COLOR_COUNTER_BACKGROUND);
                    holderItem.gsvCounter.setItemCaptionColor(COLOR_COUNTER_TEXT);

                    // add data item for counter
                    ArrayList<GenericSelectorView.GenericSelectorViewItem> lstItems = new ArrayList<GenericSelectorView.GenericSelectorViewItem>();
                    // There is a single item whose caption is the counter in decimal, e.g. 3 gives
                    // "3".
                    lstItems.add(new GenericSelectorView.GenericSelectorViewItem(ID_COUNTER, String.format("%d", rowItem.getCounter()), null, null, Color.GREEN));

                    // Any exception from setItems is swallowed, so the row is still returned when
                    // the counter cannot be filled.
                    try
                    {
                        // set data items to GenericSelectorView and refresh
                        holderItem.gsvCounter.setItems(lstItems);
                    }
                    catch (Exception ex)
                    {
                        // error => set nothing
                    }
                }

                // is the item selected?
                if (rowItem.getItemId() == NavigationManager.getInstance().getSelectedItemId())
                {
                    // row selected => use color
                    convertView.setBackgroundColor(COLOR_ITEM_SELECTED);
                }
                else
                {
                    // row not selected => use default color: transparent
                    convertView.setBackgroundColor(COLOR_ITEM_NOT_SELECTED);
                }
            }
        }
        // For TYPE_UNKNOWN neither branch runs, and convertView is returned as passed in.
        return convertView;
    }
}
