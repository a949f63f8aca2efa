/*
 * A rounded button view built from an inflated layout with one text label and two image slots, all
 * hidden until set. Each of the three constructors runs the same init, which inflates the layout
 * into this LinearLayout, sets the rounded background and caches the child views. A setter shows
 * its child only when given a non-null value, so passing null hides it again. Images are tinted
 * white to match the white text.
 */
package com.calvetro.pricepirates.android.ui.universal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvetro.pricepirates.android.R;

public class FlowButton extends LinearLayout {
    private TextView mTextView;
    private ImageView mImageView1;
    private ImageView mImageView2;

    public FlowButton(Context context) {
        super(context);
        init(context);
    }

    public FlowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FlowButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children directly to this view, which
        // lets the findViewById calls below find them.
        inflater.inflate(R.layout.layout_flowbutton_view, this);

        setBackground(context.getResources().getDrawable(R.drawable.rounded_corner_button));

        mTextView = (TextView) findViewById(R.id.flowbutton_view_text);
        mImageView1 = (ImageView) findViewById(R.id.flowbutton_view_image1);
        mImageView2 = (ImageView) findViewById(R.id.flowbutton_view_image2);

        mTextView.setBackgroundColor(Color.TRANSPARENT);
        mTextView.setTextColor(Color.WHITE);

        // GONE rather than INVISIBLE, so unset parts take no space in the row.
        mTextView.setVisibility(GONE);
        mImageView1.setVisibility(GONE);
        mImageView2.setVisibility(GONE);
    }

    public void setText(String text) {
        mTextView.setText(text);
        mTextView.setVisibility(null!=text?VISIBLE:GONE);
    }

    public void setImage1(Drawable drawable) {
        mImageView1.setImageDrawable(drawable);
        mImageView1.setVisibility(null!=drawable?VISIBLE:GONE);
        // A plain color filter applies SRC_ATOP, so every opaque pixel of any drawable renders
        // white.
        mImageView1.setColorFilter(Color.WHITE);
    }

    public void setImage2(Drawable drawable) {
        mImageView2.setImageDrawable(drawable);
        mImageView2.setVisibility(null!=drawable?VISIBLE:GONE);
        mImageView2.setColorFilter(Color.WHITE);
    }
}
