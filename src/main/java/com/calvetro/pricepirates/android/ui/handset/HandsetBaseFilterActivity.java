/*
 * Base for handset filter screens that build their rows in code, inflating group, caption, space,
 * button and seekbar row layouts into a given LinearLayout. Clicks on a button's label and image
 * both go to this activity's onClick, which maps the clicked view to the row's TextView and passes
 * that to buttonClicked. Seekbar range changes are sent to seekbarValuesChanged, and subclasses
 * override these two hooks to react.
 */
package com.calvetro.pricepirates.android.ui.handset;

import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.ui.universal.RangeSeekBar;

public abstract class HandsetBaseFilterActivity
	extends HandsetBaseActivity
	implements View.OnClickListener
{

	public HandsetBaseFilterActivity()
	{

	}


	public void addGroupLayout(LinearLayout ll)
	{
		// With a null parent, the inflated root's layout attributes are not applied and addView
		// uses default params.
		LinearLayout tmp = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_group, null);
		ll.addView(tmp);
	}


	public void addGroupCaptionLayout(LinearLayout ll, int captionID)
	{
		LinearLayout tmp = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_group_caption, null);
		// A caption id of 0 keeps the layout's own label text.
		if (captionID != 0)
		{
			TextView tv = (TextView)tmp.findViewById(R.id.listgroup_label);
			tv.setText(captionID);
		}
		ll.addView(tmp);
	}


	public void addSpaceLayout(LinearLayout ll)
	{
		LinearLayout tmp = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_space, null);
		ll.addView(tmp);
	}


	public void addButtonLayout(LinearLayout ll, String caption, int imageRessourceId, int buttonId, Object data)
	{
		LinearLayout llBtnImage = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_row_button_image, null);

		TextView tv = (TextView)llBtnImage.findViewById(R.id.listbutton_label);
		// A null or empty caption keeps the layout's text.
		if ((caption != null) && (caption.isEmpty() == false))
		{
			tv.setText(caption);
		}
		// A nonzero buttonId replaces the label's id, and data goes into its tag, so buttonClicked
		// can tell rows apart.
		if (buttonId != 0)
		{
			tv.setId(buttonId);
		}
		if (data != null)
		{
			tv.setTag(data);
		}
		tv.setOnClickListener(this);

		// The image is wired only when a resource is given, and onClick maps its clicks to the
		// label.
		if (imageRessourceId != 0)
		{
			ImageView iv = (ImageView)llBtnImage.findViewById(R.id.listbutton_image);
			iv.setImageResource(imageRessourceId);
			iv.setOnClickListener(this);
		}

		ll.addView(llBtnImage);
	}


	public void addSeekbarLayout(LinearLayout ll, int maxValue, int selectedMinValue, int selectedMaxValue)
	{
		LinearLayout llEmpty = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_row_seekbar, null);
		FrameLayout flEmpty = (FrameLayout)llEmpty.findViewById(R.id.list_empty);

		// The seekbar is built in code and placed into the row's list_empty frame.
		RangeSeekBar<Integer> seekBar = new RangeSeekBar<Integer>(this);
		seekBar.setNotifyWhileDragging(true);
		seekBar.setTextColorAboveSlider(Color.BLACK);
		seekBar.setForceDrawingOfTextAboveSlider(true);
		seekBar.setRangeValues(0, maxValue);
		seekBar.setSelectedMinValue(selectedMinValue);
		seekBar.setSelectedMaxValue(selectedMaxValue);
		seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue)
			{
				// The Integer values are unboxed into the int parameters of the hook.
				HandsetBaseFilterActivity.this.seekbarValuesChanged(minValue, maxValue);
			}
		});

		flEmpty.addView(seekBar);

		ll.addView(llEmpty);
	}


	public void seekbarValuesChanged(int minValue, int maxValue)
	{
		// Sub-classes can override this method to react to seekbar changes
	}


	/**
	 * Sub-classes can override this method to catch button clicks.
	 * @param view The view that was clicked.
	 */
	protected void buttonClicked(View view)
	{

	}


	@Override
	public void onClick(View view)
	{
		TextView tv = null;
		// Exact class checks are used, not instanceof; AppCompat can swap inflated TextViews for
		// AppCompatTextView, so both classes are accepted.
		if ((view.getClass() == TextView.class) || (view.getClass() == ImageView.class) || (view.getClass() == AppCompatTextView.class))
		{
			if (view.getClass() == TextView.class)
			{
				tv = (TextView) view;
			}
			else if (view.getClass() == AppCompatTextView.class)
			{
				tv = (TextView) view;
			}
			else if ((view.getClass() == ImageView.class) && (view.getParent() != null) && (view.getParent().getClass() == LinearLayout.class))
			{
				// This assumes the label is child 0 of the image's parent row; if it were not a
				// TextView, the cast would throw.
				tv = (TextView) ((LinearLayout)view.getParent()).getChildAt(0);
			}
			if (tv != null)
			{
				this.buttonClicked(tv);
			}
		}
	}

}
