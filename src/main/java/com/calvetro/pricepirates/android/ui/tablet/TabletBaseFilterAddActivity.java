/*
 * Builds filter forms row by row: each add method inflates a row layout and appends it to the
 * given LinearLayout. Button rows register this activity as their click listener, and onClick
 * resolves the clicked view to the row's label TextView before passing it to buttonClicked.
 * Seekbar rows report range changes to seekbarValuesChanged. Subclasses override those two hooks
 * to react to input.
 */
package com.calvetro.pricepirates.android.ui.tablet;

import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.ui.universal.RangeSeekBar;

public abstract class TabletBaseFilterAddActivity extends TabletBaseActivity implements View.OnClickListener {

	public void addGroupLayout(LinearLayout ll) {
		// Inflated without a parent, so the row's root layout parameters from XML are ignored and
		// addView applies default ones.
		LinearLayout tmp = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_group, null);
		ll.addView(tmp);
	}
	
	public void addGroupCaptionLayout(LinearLayout ll, int captionId) {
		LinearLayout tmp = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_group_caption, null);
		// A captionId of 0 keeps the label's text from the layout.
		if (captionId != 0) {
			TextView tv = (TextView) tmp.findViewById(R.id.listgroup_label);
			tv.setText(captionId);
		}
		ll.addView(tmp);
	}
	
	public void addSpaceLayout(LinearLayout ll) {
		LinearLayout tmp = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_space, null);
		ll.addView(tmp);
	}
	
	public void addButtonLayout(LinearLayout ll, String caption, int imageRessourceId, int buttonId, Object data) {    	
		LinearLayout llBtnImage= (LinearLayout) getLayoutInflater().inflate(R.layout.layout_row_button_image, null);

		TextView tv= (TextView) llBtnImage.findViewById(R.id.listbutton_label);
		// Null or empty caption keeps the layout's label text; the label, not the whole row, is
		// the click target.
		if (caption != null && !caption.isEmpty()) {
			tv.setText(caption);
		}
		if (buttonId != 0) {
			// Replacing the id means the label can no longer be found by R.id.listbutton_label,
			// which is why the image also carries it as a tag.
			tv.setId(buttonId);
		}
		if (data != null) {
			// The tag lets buttonClicked tell the buttons apart beyond their ids.
			tv.setTag(data);
		}
		tv.setOnClickListener(this);
		
		// With 0 the image gets no resource and no listener, so only the label reacts to clicks.
		if (imageRessourceId != 0) {
			ImageView iv = (ImageView) llBtnImage.findViewById(R.id.listbutton_image);
			iv.setImageResource(imageRessourceId);
			iv.setTag(tv);
			iv.setOnClickListener(this);
		}

		ll.addView(llBtnImage);
	}

    public void addSeekbarLayout(LinearLayout ll, int maxValue, int selectedMinValue, int selectedMaxValue) {
	    LinearLayout llEmpty= (LinearLayout) getLayoutInflater().inflate(R.layout.layout_row_seekbar, null);
	    FrameLayout flEmpty = (FrameLayout) llEmpty.findViewById(R.id.list_empty);
	    RangeSeekBar<Integer> seekBar = new RangeSeekBar<Integer>(this);
	    // Listeners fire during a drag, so seekbarValuesChanged can be called many times for one
	    // gesture.
	    seekBar.setNotifyWhileDragging(true);
	    seekBar.setTextColorAboveSlider(Color.BLACK);
	    seekBar.setForceDrawingOfTextAboveSlider(true);
	    // The lower bound is fixed at 0; only the upper end of the range is configurable.
	    seekBar.setRangeValues(0, maxValue);
	    seekBar.setSelectedMinValue(selectedMinValue);
	    seekBar.setSelectedMaxValue(selectedMaxValue);
	    seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>(){
	    	@Override
	    	public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
	    		seekbarValuesChanged(minValue, maxValue);
	    	}
	    });  
	    flEmpty.addView(seekBar);

	    ll.addView(llEmpty);
    }

    public void seekbarValuesChanged(int selectedMinValue, int selectedMaxValue) {
		// Override if using the addSeekbarLayout method.
	}

	@Override
	public void onClick(View view) {
		// Exact class comparisons, not instanceof, so subclasses of these view types are ignored;
		// AppCompatTextView is listed because AppCompat layouts inflate text views as that class.
		if (view.getClass() == TextView.class || view.getClass() == ImageView.class || view.getClass() == AppCompatTextView.class) { 
			TextView tv = null;
			if (view.getClass() == TextView.class) {
				tv = (TextView) view;
			}
			else if (view.getClass() == AppCompatTextView.class) {
				tv = (TextView) view;
			}			
			else if (view.getClass() == ImageView.class) {
				// First tries the row the image sits in, looking for a label that still has its
				// layout id.
				if (view.getParent() != null && view.getParent().getClass() == LinearLayout.class) {
					LinearLayout ll = (LinearLayout) view.getParent();
					tv = (TextView) ll.findViewById(R.id.listbutton_label);
				}
				// If the label's id was replaced by addButtonLayout, the lookup above returns null
				// and the tag set there supplies it.
				if (tv == null && view.getTag() instanceof TextView) {
					tv = (TextView) view.getTag();
				}
			}
		    if (tv != null) {
		    	buttonClicked(tv);
		    }  	
		}
	}

    /**
     * Receives the label TextView; its id and tag identify which button was pressed.
     */
    protected void buttonClicked(View view) {
        // Override to handle button clicks
    }	

}
