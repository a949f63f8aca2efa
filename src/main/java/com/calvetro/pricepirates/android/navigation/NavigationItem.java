package com.calvetro.pricepirates.android.navigation;

import java.util.Comparator;

public class NavigationItem
{
    public enum NavigationItemType
    {
        NavigationItemTypeDivider,
        NavigationItemTypeClickable
    }

    private NavigationItemType  mType;                  // type of the navigation item

    private int                 mItemId;                // internal id of this navigation item
    /**
     * 0 marks a top-level item. The adapter indents only rows whose parent id is above 0.
     */
    private int                 mParentItemId;          // internal id of the parent navigation item
    private String              mTitleNavigation;       // title of item to show in navigation bar
    private String              mTitleToolbar;          // title of item to show in toolbar if selected, this can be shorter than mTitleNavigation
    private int                 mImageResourceId;       // resource id of image of navigation item to show in navigation bar
    private int                 mCounter;               // counter of this item
    private boolean             mShowCounter;           // true: show counter, false: do not show counter
    private int                 mSortOrder;             // order to sort the navigation items
    private boolean             mShowDividerLine;       // true : divider line is visible, false: divider line is invisible

    // constructor
    NavigationItem(NavigationItemType type, int itemId, int parentItemId, String titleNavigation, String titleToolbar, int imageResourceId, int counter, boolean showCounter, int sortOrder, boolean showDividerLine)
    {
        mType = type;
        mItemId = itemId;
        mParentItemId = parentItemId;
        mTitleNavigation = titleNavigation;
        mTitleToolbar = titleToolbar;
        mImageResourceId = imageResourceId;
        mCounter = counter;
        mShowCounter = showCounter;
        mSortOrder = sortOrder;
        mShowDividerLine = showDividerLine;
    }

    // constructor
    NavigationItem(NavigationItemType type, int itemId, int sortOrder, boolean showDividerLine)
    {
        // This short form is for rows without text: parent id 0, no titles, image resource 0, and
        // counter 0 and hidden. It is used for dividers.
        this(type, itemId, 0, null, null, 0, 0, false, sortOrder, showDividerLine);
    }

    @Override
    public boolean equals(Object o)
    {
        // Equality is by item id alone, so list lookups such as contains and remove treat two
        // items with the same id as one entry even if their other fields differ. Changing the id
        // through setItemId changes which items this one equals.
        return o instanceof NavigationItem && (mItemId == ((NavigationItem) o).getItemId());
    }

    public NavigationItemType getType()
    {
        return mType;
    }

    public int getItemId()
    {
        return mItemId;
    }

    public void setItemId(int value)
    {
        mItemId = value;
    }

    public int getParentItemId()
    {
        return mParentItemId;
    }

    public void setParentItemId(int value)
    {
        mParentItemId = value;
    }

    public String getTitleNavigation()
    {
        return mTitleNavigation;
    }

    public void setTitleNavigation(String value)
    {
        mTitleNavigation = value;
    }

    public String getTitleToolbar()
    {
        return mTitleToolbar;
    }

    public void setTitleToolbar(String value)
    {
        mTitleToolbar = value;
    }

    public int getImageResourceId()
    {
        return mImageResourceId;
    }

    public void setImageResourceId(int value)
    {
        mImageResourceId = value;
    }

    public int getCounter()
    {
        return mCounter;
    }

    public void setCounter(int value)
    {
        mCounter = value;
    }

    public boolean getShowCounter()
    {
        return mShowCounter;
    }

    public void setShowCounter(boolean value)
    {
        mShowCounter = value;
    }

    public int getSortOrder()
    {
        return mSortOrder;
    }

    public void setSortOrder(int value)
    {
        mSortOrder = value;
    }

    public boolean getShowDividerLine()
    {
        return mShowDividerLine;
    }

    public void setShowDividerLine(boolean value)
    {
        mShowDividerLine = value;
    }

    // class to compare two navigation items based on the sort order (ascending), used for list sorting
    static public class ComparatorSortOrderAsc implements Comparator<NavigationItem>
    {
        @Override
        public int compare(NavigationItem o1, NavigationItem o2)
        {
            int res = 0;
            // A null on either side yields 0, as do equal sort orders. Collections.sort is stable,
            // so such items keep their current relative order.
            if ((o1 != null) && (o2 != null))
            {
                if (o1.getSortOrder() > o2.getSortOrder())
                {
                    res = 1;
                }
                else
                {
                    if (o1.getSortOrder() < o2.getSortOrder())
                    {
                        res = -1;
                    }
                }
            }

            return res;
        }
    }
}
