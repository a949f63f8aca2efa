/*
 * Base fragment for tablet screens that talks to its host activity through
 * OnFragmentInteractionListener, captured in onAttach and cleared in onDetach. The inform methods
 * forward to the host only while it is attached. The remaining members are mostly empty hooks for
 * subclasses: container refreshes, clicks, results from search history, search and watchlist
 * receivers, and flow button clicks. Helpers hide a small button when its container is narrow and
 * build FlowButtons wired to onFlowButtonClick.
 */
package com.calvetro.pricepirates.android.ui.tablet;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.calvetro.pricepirates.android.Utils;
import com.calvetro.pricepirates.android.search.SearchHistoryManagerMessageReceiver;
import com.calvetro.pricepirates.android.search.SearchManagerMessageReceiver;
import com.calvetro.pricepirates.android.ui.universal.FlowButton;
import com.calvetro.pricepirates.android.watchlist.WatchlistManagerMessageReceiver;

public abstract class TabletBaseFragment extends Fragment {
	
	//
	// Callback Implementation
	//	
	
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(int type, String pData);
        public void onFragmentInteractionOpenItemURLWithTracker(String url, int marketplaceId);
    }	
    
    /**
     * Null before attach and after detach.
     */
    private OnFragmentInteractionListener mListener;
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    // A host that does not implement the interface fails here at attach, with its name in the
	    // message, rather than later on first use.
	    try {
	        mListener = (OnFragmentInteractionListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString()
	                + " must implement OnFragmentInteractionListener");
	    }
	}
	
	@Override
	public void onDetach() {
	    super.onDetach();
	    // Clearing it drops the reference to the detached activity and turns the inform methods
	    // into no-ops.
	    mListener = null;
	}    
	

	//
	// Containers
	//

    public void refreshContainerVisibility() {
    	// Do nothing, override in subclasses
    }
	
    public void refreshContainerContentVisibility() {
    	// Do nothing, override in subclasses
    } 
    
    public void refreshContainerContent() {
    	// Do nothing, override in subclasses
    }

    
    // 
    // Buttons 
    //
    
    public void refreshSmallButtonVisibility(int layoutId, int buttonId) {
    	// Needs getView() to be non-null and layoutId to exist in it, so call only while the
    	// fragment's view exists.
    	ViewGroup vgSmall = (ViewGroup) getView().findViewById(layoutId);
    	// A container that is not visible leaves the button unchanged.
    	if (vgSmall.getVisibility() == View.VISIBLE) {
    		// The width is passed through Utils.getDpFromPx and compared with 40: a result of 39
    		// hides the button, 40 or more shows it.
    		int dpViewWidth = Utils.getDpFromPx(getActivity(), vgSmall.getWidth());
    		View vgButton = (View)getView().findViewById(buttonId);
    	    if (vgButton != null) {
    	    	if (dpViewWidth < 40) {
            		vgButton.setVisibility(View.GONE);
    	    	}
    	    	else {
            		vgButton.setVisibility(View.VISIBLE);
    	    	}
    		}
    	}
    	
    }     
    
    /**
     * The base returns false, reporting the click as unhandled.
     */
    public boolean onClick(View view) {
    	boolean result = false;
    	
    	// Override in subclasses to handle clicks

    	return result;
    }
    
   
	//
	// Callbacks triggered by Fragment
	//	
	
	public void informFragmentInteractionListener(int type, String pData) {
	        // Calls made while detached are dropped silently.
	        if (mListener != null) {
	        	mListener.onFragmentInteraction(type, pData);
	        }
	}
	
	public void informFragmentInteractionListenerOpenItemURLWithTracker(String url, int marketplaceId) {
	    if (mListener != null) {
	    	mListener.onFragmentInteractionOpenItemURLWithTracker(url, marketplaceId);
	    }
	}
    
    
	// 
	// Callbacks for receivers 
	//
	
    public void onReceiveResult(SearchHistoryManagerMessageReceiver messageReceiver, int resultCode, Bundle resultData) {
    	// Do nothing, override in subclasses
	}

    /**
     * Overloads are chosen by the receiver's declared type, so each receiver kind has its own
     * hook.
     */
    public void onReceiveResult(SearchManagerMessageReceiver messageReceiver, int resultCode, Bundle resultData) {
    	// Do nothing, override in subclasses
	}

    public void onReceiveResult(WatchlistManagerMessageReceiver messageReceiver, int resultCode, Bundle resultData) {
    	// Do nothing, override in subclasses
	}
    
    
	//
	// FlowButtons 
	//
	
	public View createFlowButton(Context context, String title, Drawable image1, Drawable image2, Object tag) {
		// Each null argument is skipped, leaving the FlowButton's own default for it.
		FlowButton btn = new FlowButton(context);
		
		if (title != null) {
			btn.setText(title);
		}
		if (image1 != null) {
			btn.setImage1(image1);
		}
		if (image2 != null) {
			btn.setImage2(image2);
		}
		if (tag != null) {
			btn.setTag(tag);
		}
		
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener is attached only to this FlowButton, so v is always one.
				onFlowButtonClick((FlowButton)v);
			}
		});
		
		return btn;
	}
	
	public void onFlowButtonClick(FlowButton button) {
		// Does nothing - handle in subclasses as needed
	}	


  	
}
