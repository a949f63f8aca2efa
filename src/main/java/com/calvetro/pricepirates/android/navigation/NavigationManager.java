package com.calvetro.pricepirates.android.navigation;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.watchlist.WatchlistManager;

import java.util.ArrayList;
import java.util.Collections;

public class NavigationManager
{
    // ids of the clickable navigation items
    public static final int NAV_ID_SEARCH          = 100;
    public static final int NAV_ID_WATCHLIST       = 101;
    public static final int NAV_ID_SETTINGS        = 102;

    // define minimum and maximum id for the navigation item dividers
    public static final int NAV_ID_DIVIDER_MIN     = 110;
    public static final int NAV_ID_DIVIDER_1       = 110;
    public static final int NAV_ID_DIVIDER_2       = 111;
    public static final int NAV_ID_DIVIDER_3       = 112;
    public static final int NAV_ID_DIVIDER_4       = 113;
    /**
     * MIN and MAX bracket the divider ids 110..113, so a new divider id above 113 needs MAX moved.
     * Divider ids must also differ from the clickable ids, since items are matched by id alone.
     */
    public static final int NAV_ID_DIVIDER_MAX     = 113;

    // variables that contain the "single" instance of NavigationManager object
    static private NavigationManager                instance                    = null;

    // internal variables
    private int                                     mSelectedItemId;            // item id of the selected navigation item
    private ArrayList<NavigationItem>               mLstItems                   = new ArrayList<NavigationItem>();   // list with items
    private ArrayList<MessageReceiver>              mLstMessageReceiver         = new ArrayList<MessageReceiver>();  // message receiver objects
    /**
     * This is a plain flag, not a counter. Nested begin/end pairs are not tracked, and the first
     * endUpdate ends the whole sequence.
     */
    private boolean                                 mUpdating                   = false;

    /**
     * function to get the "single" instance of NavigationManager object
     *
     * @return "single" instance of NavigationManager object
     */
    static public NavigationManager getInstance()
    {
        // The instance is created on first call and then kept in the static field.
        if (instance == null)
        {
            // no instance set => create and set
            instance = new NavigationManager();
        }

        return instance;
    }

    /**
     * private constructor to prevent users from creating the object
     */
    private NavigationManager()
    {
    }

    /**
     * get the list of navigation items
     * @return the list of navigation items
     */
    public ArrayList<NavigationItem> getLstItems()
    {
        // This returns the live list, not a copy. Changes made through it bypass sorting and
        // notification.
        return mLstItems;
    }

    /**
     * get the item id of the selected navigation item
     *
     * @return item id of the selected navigation item
     */
    public int getSelectedItemId()
    {
        // The value stays 0 until set. 0 matches none of the NAV_ID values, so no row is
        // highlighted and getIndexOfSelectedNavigationItem returns -1.
        return mSelectedItemId;
    }

    /**
     * set the item id of the selected navigation item
     *
     * @param value item id of the selected navigation item
     */
    public void setSelectedItemId(int value)
    {
        // Receivers are told even when the value is unchanged and even inside an update sequence.
        mSelectedItemId = value;

        informMessageReceiverItemsOrSelectionChanged();
    }

    /**
     * add a message receiver
     * @param messageReceiver
     */
    public void addNavigationManagerMessageReceiver(MessageReceiver messageReceiver)
    {
        // add message receiver
        mLstMessageReceiver.add(messageReceiver);
    }

    /**
     * remove a message receiver
     * @param messageReceiver
     */
    public void removeSearchManagerMessageReceiver(MessageReceiver messageReceiver)
    {
        // remove message receiver
        mLstMessageReceiver.remove(messageReceiver);
    }

    /**
     * begin a update sequence of the list to avoid informing the message receiver when items shall be added to or removed from the item list.
     * => cull call-back of message receiver during update
     */
    public void beginUpdate()
    {
        mUpdating = true;
    }

    /**
     * end a update sequence of the list and inform message receiver
     */
    public void endUpdate()
    {
        // endUpdate notifies but does not sort, so items added during an update stay in insertion
        // order. addMainNavigationItems adds them already in ascending sort order.
        mUpdating = false;

        // inform receiver that list of selected navigation item has changed
        informMessageReceiverItemsOrSelectionChanged();
    }

    /**
     * add item to navigation list
     *
     * @param item item to add to list
     */
    public void addNavigationItem(NavigationItem item)
    {
        boolean itemAdded = false;

        // add item if it does not exist already in list
        if (!mLstItems.contains(item))
        {
            if (mLstItems.add(item))
            {
                // item added
                itemAdded = true;
            }
        }

        if (itemAdded && !mUpdating)
        {
            // sort items by sort order
            sortItems();

            // inform receiver that list of selected navigation item has changed
            informMessageReceiverItemsOrSelectionChanged();
        }
    }

    /**
     * remove item from navigation list
     *
     * @param item item to remove from list
     */
    public void removeNavigationItem(NavigationItem item)
    {
        boolean itemRemoved = false;

        if (mLstItems.contains(item))
        {
            // This removes the first entry with an equal id, which need not be the same object as
            // item. Removal keeps the remaining order, so no re-sort is needed.
            if (mLstItems.remove(item))
            {
                itemRemoved = true;
            }
        }

        if (itemRemoved  && !mUpdating)
        {
            // inform receiver, that an item has been removed from the list
            informMessageReceiverItemsOrSelectionChanged();
        }
    }

    /**
     * clear navigation items
     */
    public void clearNavigationItems()
    {
        mLstItems.clear();

        // Receivers are told even when the list was already empty.
        if (!mUpdating)
        {
            // inform receiver, that the items have been removed from the list
            informMessageReceiverItemsOrSelectionChanged();
        }
    }

    /**
     * returns the navigation item with the given item id
     * @param itemId   item id of the wanted navigation item
     * @return     navigation item with the given item id or null if not found
     */
    public NavigationItem getNavigationItem(int itemId)
    {
        for (NavigationItem tmpNI : mLstItems)
        {
            if (tmpNI.getItemId() == itemId)
            {
                return tmpNI;
            }
        }

        return null;
    }

    /*
     * add the navigation item for the main activity
     */
    public void addMainNavigationItems(Context context)
    {
        int currentSortOrder = 0;
        Resources res =  context.getResources();

        // Pre-increment gives sort orders 1 to 6: divider 1, search, divider 2, watchlist, divider
        // 3, settings. Only the first divider hides its line.
        addNavigationItem(new NavigationItem(NavigationItem.NavigationItemType.NavigationItemTypeDivider, NAV_ID_DIVIDER_1, ++currentSortOrder, false));
        addNavigationItem(new NavigationItem(NavigationItem.NavigationItemType.NavigationItemTypeClickable, NAV_ID_SEARCH, 0 , res.getString(R.string.title_activity_handset_search), null, R.drawable.ic_action_search, 0, false, ++currentSortOrder, true));
        addNavigationItem(new NavigationItem(NavigationItem.NavigationItemType.NavigationItemTypeDivider, NAV_ID_DIVIDER_2, ++currentSortOrder, true));

        // update watchlist counter
        int watchlistCounter = WatchlistManager.getInstance().getItemCountAddedNewItems();
        // The counter shows only for a positive count; 0 hides it.
        boolean showWatchlistCounter = watchlistCounter > 0;

        // A second call adds nothing, because every id is already listed. A fresh watchlist count
        // then reaches the existing item only through setCounter.
        addNavigationItem(new NavigationItem(NavigationItem.NavigationItemType.NavigationItemTypeClickable, NAV_ID_WATCHLIST, 0, res.getString(R.string.title_activity_handset_watchlist_list), res.getString(R.string.title_activity_handset_watchlist_list), R.drawable.ic_action_not_important, watchlistCounter, showWatchlistCounter, ++currentSortOrder, true));
        addNavigationItem(new NavigationItem(NavigationItem.NavigationItemType.NavigationItemTypeDivider, NAV_ID_DIVIDER_3, ++currentSortOrder, true));
        addNavigationItem(new NavigationItem(NavigationItem.NavigationItemType.NavigationItemTypeClickable, NAV_ID_SETTINGS, 0, res.getString(R.string.title_activity_handset_settings), res.getString(R.string.title_activity_handset_settings), R.drawable.ic_action_settings, 0, false, ++currentSortOrder, true));
    }

    // sort navigation item list
    private void sortItems()
    {
        // The sort is stable, so items with equal sort order keep their current relative order.
        Collections.sort(mLstItems, new NavigationItem.ComparatorSortOrderAsc());
    }

    /**
     * function to get the index of the selected navigation item in the list of navigation items
     *
     * @return index of the selected navigation item in the list of navigation items
     *         -1 when the navigation item is not in the list of navigation items
     */
    public int getIndexOfSelectedNavigationItem()
    {
        int res = -1;
        int currentIndex = 0;

        // loop through all navigation item until the selected navigation item was found and determine the index at the found position
        for (NavigationItem tmpNI : mLstItems)
        {
            // The first match wins. The result is -1 when nothing matches, for example before any
            // selection is set.
            if (tmpNI.getItemId() == mSelectedItemId)
            {
                res = currentIndex;
                break;
            }

            ++currentIndex;
        }

        return res;
    }

    /**
     * function to inform message receiver that the selected navigation item or the items in the list has changed
     */
    private void informMessageReceiverItemsOrSelectionChanged()
    {
        // tell receiver that list of items or the selected navigation item has changed
        for (MessageReceiver receiver : this.mLstMessageReceiver)
        {
            // The resource id is sent as the result code with no bundle. ResultReceiver.send posts
            // to the receiver's handler when one was given; otherwise it calls onReceiveResult
            // directly.
            receiver.send(R.id.MSG_NAVIGATION_MANAGER_ITEMS_OR_SELECTION_CHANGED, null);
        }
    }

    // MessageReceiver class for the response delivery
    public static class MessageReceiver extends ResultReceiver
    {
        private Receiver mReceiver;

        public MessageReceiver(Handler handler)
        {
            super(handler);
        }

        public void setReceiver(Receiver receiver)
        {
            mReceiver = receiver;
        }

        public interface Receiver
        {
            public void onReceiveResult(MessageReceiver messageReceiver, int resultCode, Bundle resultData);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData)
        {
            // Results that arrive before setReceiver is called are dropped.
            if (mReceiver != null)
            {
                // forward result from result code to the defined receiver
                mReceiver.onReceiveResult(this, resultCode, resultData);
            }
        }
    }
}
