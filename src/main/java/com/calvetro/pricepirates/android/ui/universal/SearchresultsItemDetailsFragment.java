/*
 * Shows one search result in detail. The result is passed in as a serializable argument and read
 * back in onViewCreated. refreshSearchresultDetails then fills in the title, optional subtitle,
 * product image and watchlist button, and asks the hosting activity, through
 * OnFragmentInteractionListener, to load a sub-fragment chosen by the result's concrete class.
 * Clicks routed to onClick either open or recommend the item's link through the same listener, or
 * toggle the item in the watchlist and update the button text. The listener is bound in onAttach
 * and cleared in onDetach, which is why each use checks it for null.
 */
package com.calvetro.pricepirates.android.ui.universal;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.calvetro.pricepirates.android.Logger;
import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.SettingsManager;
import com.calvetro.pricepirates.android.search.Searchresult;
import com.calvetro.pricepirates.android.search.amazon.SearchresultAmazon;
import com.calvetro.pricepirates.android.search.billiger.SearchresultBilliger;
import com.calvetro.pricepirates.android.search.ebay.SearchresultEbay;
import com.calvetro.pricepirates.android.search.idealo.SearchresultIdealo;
import com.calvetro.pricepirates.android.search.kelkoo.SearchresultKelkoo;
import com.calvetro.pricepirates.android.search.psm.SearchresultPSM;
import com.calvetro.pricepirates.android.search.sdc.SearchresultSDC;
import com.calvetro.pricepirates.android.search.shopping24.SearchresultShopping24;
import com.calvetro.pricepirates.android.watchlist.WatchlistManager;

/**
 * Shows all details about a certain Searchresult item
 *
 */
public class SearchresultsItemDetailsFragment extends Fragment {

    /**
     * Bundle key used both by newInstance to store the result and by onViewCreated to read it
     * back.
     */
    private static final String KEY_ITEM = "searchresult_item";

    private OnFragmentInteractionListener mListener;
    /**
     * Set only in onViewCreated; onClick and refreshSearchresultDetails read it without a null
     * check, so they rely on the arguments having held a result.
     */
    private Searchresult mSearchresult;

    // this class uses a static newInstance() function in order to make sure an Intent bundle was
    // passed to this Fragment before onCreateView() is surely called at least once.
    public static SearchresultsItemDetailsFragment newInstance(Searchresult item) {

        SearchresultsItemDetailsFragment fragment = new SearchresultsItemDetailsFragment();
        Bundle args = new Bundle();
        // This requires Searchresult to be Serializable; the stored object is cast back to
        // Searchresult in onViewCreated.
        args.putSerializable(KEY_ITEM, item);
        fragment.setArguments(args);

        return fragment;

    }

    // mandatory empty constructor
    public SearchresultsItemDetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_universal_item_details, container, false);

    } // onCreateView()

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Note:
        // onCreateView() is called prior to onActivityCreated() which is called prior to onViewCreated(View, Bundle)
        // Therefore, if an Activity/Fragment has been set hidden/visible before - this information will probably
        // get lost when Android destroyed this Fragment... that's why the code is executed here.

        Bundle bundle = getArguments();

        // load Searchresult from bundle
        if ((bundle != null) && bundle.containsKey(KEY_ITEM)) {

            // If the key maps to null, mSearchresult stays unset and the layout keeps its inflated
            // defaults.
            Searchresult sr = (Searchresult) bundle.getSerializable(KEY_ITEM);

            // allow only valid values
            if (sr != null) {

                mSearchresult = sr;

                refreshSearchresultDetails();

            } // if

        } // if

    } // onViewCreated()

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        try {

            // The cast fails at attach time if the activity does not implement the interface, and
            // the exception is rethrown with a message naming the activity.
            mListener = (OnFragmentInteractionListener) activity;

        } catch (ClassCastException e) {

            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");

        }

    } // onAttach()

    @Override
    public void onDetach() {

        super.onDetach();

        // Clearing the listener stops callbacks from reaching a detached activity; the null checks
        // below depend on this.
        mListener = null;

    }

    /**
     * Refreshes the fragments UI after a new bundle has been set
     */
    private void refreshSearchresultDetails() {

        Logger.d("SEARCH: Found at: %s", mSearchresult.marketplaceName);

        // getView() returns the inflated layout here because this method runs from onViewCreated;
        // called before the view exists, these lookups would throw.
        TextView tvTitle = (TextView) getView().findViewById(R.id.universal_item_details_title);
        TextView tvSubTitle = (TextView) getView().findViewById(R.id.universal_item_details_subtitle);
        Space vwSubTitleLine = (Space) getView().findViewById(R.id.universal_item_details_subtitle_line);
        NetworkedCacheableImageView ivProductImage = (NetworkedCacheableImageView) getView().findViewById(R.id.universal_item_details_product_image);
        TextView btnWatchlist = (TextView) getView().findViewById(R.id.universal_item_details_btn_watchlist);

        // Visibilities are reset first so that every refresh starts from the same state, with the
        // subtitle and its spacer hidden until a non-empty subtitle is found.
        tvTitle.setVisibility(View.VISIBLE);
        tvSubTitle.setVisibility(View.GONE);
        vwSubTitleLine.setVisibility(View.GONE);
        ivProductImage.setVisibility(View.VISIBLE);

        // set base link information from item
        // if there is no image, leave the default image!
        tvTitle.setText(mSearchresult.getTitle());
        if ((mSearchresult.getSubTitle() != null) && !mSearchresult.getSubTitle().isEmpty()) {

            tvSubTitle.setText(mSearchresult.getSubTitle());
            tvSubTitle.setVisibility(View.VISIBLE);
            vwSubTitleLine.setVisibility(View.VISIBLE);

        }

        // The tag must be set before loadImage, because loadImage and its background task assign a
        // drawable only when the view's tag equals the unique id passed in; with a different tag
        // the placeholder would remain.
        ivProductImage.setTag(mSearchresult.uniqueId);
        // The placeholder is set directly so it appears even when image loading is turned off in
        // settings or the result has no URL.
        ivProductImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_missing_product_image));
        // loadImage returns true on a memory-cache hit, but that value is ignored here; a miss
        // fetches the image in the background and keeps the placeholder meanwhile.
        if ((SettingsManager.getInstance().getLoadProductImagesSearchresultDetails() == true) &&
                (mSearchresult.getImageURL() != null) &&
                !mSearchresult.getImageURL().isEmpty()) {

            ivProductImage.loadImage(mSearchresult.getImageURL(),
                    getResources().getDrawable(R.drawable.ic_missing_product_image),
                    mSearchresult.uniqueId, false, null);

        }

        // add correct additional details fragment
        Fragment frgmnt = null;

        // Classes are compared with ==, so a subclass of any listed type does not match and falls
        // through to the log branch without a sub-fragment. For example, SearchresultKelkoo gets
        // the price-compare layout and SearchresultEbay gets the auction layout.
        if ((mSearchresult.getClass() == SearchresultPSM.class) ||
                (mSearchresult.getClass() == SearchresultSDC.class) ||
                (mSearchresult.getClass() == SearchresultIdealo.class) ||
                (mSearchresult.getClass() == SearchresultBilliger.class) ||
                (mSearchresult.getClass() == SearchresultAmazon.class) ||
                (mSearchresult.getClass() == SearchresultKelkoo.class) ||
                (mSearchresult.getClass() == SearchresultShopping24.class)) {

            frgmnt = UniversalItemDetailsSubDetailsFragment.newInstanceForSearchresult(R.layout.fragment_universal_item_details_price_compare, mSearchresult.uniqueId);

        } else if (mSearchresult.getClass() == SearchresultEbay.class) {

            frgmnt = UniversalItemDetailsSubDetailsFragment.newInstanceForSearchresult(R.layout.fragment_universal_item_details_auction, mSearchresult.uniqueId);

        } else {

            Logger.d("refreshSearchresultDetails(): unknown searchresult class");

        }

        // The activity places the sub-fragment into the placeholder container; for an unknown
        // class or a detached fragment, nothing is loaded.
        if ((frgmnt != null) && (mListener != null)) {

            mListener.onFragmentInteractionLoadSubFragment(frgmnt, R.id.universal_item_details_fragment_placeholder);

        }

        // set button states / contents
        if (WatchlistManager.getInstance().isUniqueIdInWatchlist(mSearchresult.uniqueId) == true) {

            btnWatchlist.setText(R.string.universal_item_details_btn_watchlist_remove);

        } else {

            btnWatchlist.setText(R.string.universal_item_details_btn_watchlist_add);

        }

    }

    /**
     * Handles clicks on the detail view's controls
     */
    public void onClick(View view) {

        // This method has to be wired as the click handler for these view ids; any other id
        // reaches default and is ignored.
        switch(view.getId()) {

            // the user clicked on the title, the product image or the website button: open main Listing-link
            case R.id.universal_item_details_title:
            case R.id.universal_item_details_product_image:
            case R.id.universal_item_details_btn_website:

                if (mListener != null) {

                    // The title, the image and the website button share this action, and the
                    // marketplace id is passed along with the URL.
                    mListener.onFragmentInteractionOpenItemURLWithTracker(mSearchresult.url, mSearchresult.marketplaceId);

                }

                break;
            case R.id.universal_item_details_btn_recommend:

                if (mListener != null) {

                    mListener.onFragmentInteractionRecommendItemURLWithTracker(mSearchresult.url, mSearchresult.title, mSearchresult.marketplaceId);

                }

                break;
            case R.id.universal_item_details_btn_watchlist:

                try {

                    // Membership is checked again in the manager at click time rather than taken
                    // from the button text, so the toggle follows the stored watchlist.
                    if (WatchlistManager.getInstance().isUniqueIdInWatchlist(mSearchresult.uniqueId) == true) {

                        // The manager reports whether the change took effect; the toast and text
                        // swap happen only on true, so false leaves the button as it was.
                        boolean result = WatchlistManager.getInstance().removeWatchlistItem(mSearchresult.toWatchlistItem());

                        if (result == true) {

                            Toast.makeText(getActivity(), R.string.txt_item_removed_from_watchlist, Toast.LENGTH_SHORT).show();
                            ((TextView) view).setText(R.string.universal_item_details_btn_watchlist_add);

                        }

                    } else {

                        // Adding can throw the max-count exception caught below, in which case the
                        // button text stays unchanged.
                        boolean result = WatchlistManager.getInstance().addWatchlistItem(mSearchresult.toWatchlistItem());

                        if (result == true) {

                            Toast.makeText(getActivity(), R.string.txt_item_added_to_watchlist, Toast.LENGTH_SHORT).show();
                            ((TextView) view).setText(R.string.universal_item_details_btn_watchlist_remove);

                        }

                    }

                } catch (WatchlistManager.WatchlistManagerMaxItemsCountExceededException e) {

                    // String.format inserts the limit carried by the exception into the localized
                    // error message.
                    Toast.makeText(getActivity(), String.format(getResources().getString(R.string.txt_error_watchlist_max_items_count_exceeded_format), e.getMaxCount()), Toast.LENGTH_SHORT).show();

                }

                break;
            default:
                break;

        } // switch

    } // onClick

    /**
     * Implemented by the hosting activity, which performs all three actions for the fragment:
     * opening a URL, recommending a URL and placing a sub-fragment into a container.
     */
    public interface OnFragmentInteractionListener {

        public void onFragmentInteractionOpenItemURLWithTracker(String url, int marketplaceId);
        public void onFragmentInteractionRecommendItemURLWithTracker(String url, String title, int marketplaceId);
        public void onFragmentInteractionLoadSubFragment(Fragment fragment, int containerResId);

    }

}
