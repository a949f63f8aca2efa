/*
 * Draws a track, the selected span and two thumbs, and turns touches into new positions for the
 * min or max thumb. Positions are stored as fractions from 0 to 1 of the range set by
 * setRangeValues. They are mapped to pixels with mInset at each side, and back to values of the
 * range's number type for the text and the listener. Both setters and the drag code keep the min
 * position at or below the max position.
 */
package com.calvetro.pricepirates.android.ui.universal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slider with two thumbs that selects a range between a minimum and a maximum value. The thumb
 * positions are kept normalised (0..1), so a range of zero width needs no division.
 */
public class RangeSeekBar<T extends Number> extends View {

    private static final int COLOR_LINE = Color.LTGRAY;
    private static final int COLOR_RANGE = 0xFF1E88E5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mThumbRadius;
    private final float mLineHalfHeight;
    private final float mTextSize;
    private final float mInset;
    private final float mLineY;
    /**
     * Fixed at construction from density: at density 2, mLineY is 28+12+20=60 and mHeight is
     * 60+20+8=88 pixels.
     */
    private final int mHeight;

    private T mAbsoluteMinValue;
    private T mAbsoluteMaxValue;
    /**
     * Invariant: 0 <= mNormalizedMinValue <= mNormalizedMaxValue <= 1.
     */
    private double mNormalizedMinValue = 0;
    private double mNormalizedMaxValue = 1;

    private boolean mNotifyWhileDragging;
    private boolean mForceDrawingOfText;
    private int mTextColor = Color.BLACK;
    private boolean mDragging;
    private boolean mDraggingMax;
    private OnRangeSeekBarChangeListener<T> mListener;

    public RangeSeekBar(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mThumbRadius = 10 * density;
        mLineHalfHeight = 2 * density;
        mTextSize = 14 * density;
        // Leaves room for the value text centred over a thumb at either end.
        mInset = 24 * density;
        mLineY = mTextSize + 6 * density + mThumbRadius;
        mHeight = (int) (mLineY + mThumbRadius + 4 * density);
        mPaint.setTextSize(mTextSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setNotifyWhileDragging(boolean flag) {
        mNotifyWhileDragging = flag;
    }

    public void setTextColorAboveSlider(int color) {
        mTextColor = color;
        invalidate();
    }

    public void setForceDrawingOfTextAboveSlider(boolean force) {
        mForceDrawingOfText = force;
        invalidate();
    }

    /**
     * The normalized positions are kept, so a new range moves the selected values. This must run
     * before either selected-value setter or any value text, because the conversions read both
     * bounds.
     */
    public void setRangeValues(T minValue, T maxValue) {
        mAbsoluteMinValue = minValue;
        mAbsoluteMaxValue = maxValue;
        invalidate();
    }

    public void setSelectedMinValue(T value) {
        // Clamped so it never passes the max thumb. For a range of zero width the position becomes
        // 0.
        mNormalizedMinValue = Math.min(valueToNormalized(value, 0), mNormalizedMaxValue);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        // Clamped so it never falls below the min thumb. For a range of zero width the position
        // becomes 1.
        mNormalizedMaxValue = Math.max(valueToNormalized(value, 1), mNormalizedMinValue);
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        mListener = listener;
    }

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Falls back to 200dp only when the parent gives no width constraint.
        int width = (int) (200 * getResources().getDisplayMetrics().density);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        setMeasuredDimension(width, resolveSize(mHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = mInset;
        float right = getWidth() - mInset;
        // Example: width 400 and inset 48 give a track from 48 to 352, and a position of 0.5 is
        // drawn at 200.
        float xMin = (float) (left + mNormalizedMinValue * (right - left));
        float xMax = (float) (left + mNormalizedMaxValue * (right - left));

        mPaint.setColor(COLOR_LINE);
        canvas.drawRect(left, mLineY - mLineHalfHeight, right, mLineY + mLineHalfHeight, mPaint);
        mPaint.setColor(COLOR_RANGE);
        canvas.drawRect(xMin, mLineY - mLineHalfHeight, xMax, mLineY + mLineHalfHeight, mPaint);
        canvas.drawCircle(xMin, mLineY, mThumbRadius, mPaint);
        canvas.drawCircle(xMax, mLineY, mThumbRadius, mPaint);

        // Without forcing, the values are shown only while a thumb is dragged.
        if (mForceDrawingOfText || mDragging) {
            mPaint.setColor(mTextColor);
            canvas.drawText(String.valueOf(normalizedToValue(mNormalizedMinValue)), xMin, mTextSize, mPaint);
            canvas.drawText(String.valueOf(normalizedToValue(mNormalizedMaxValue)), xMax, mTextSize, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch maps back to a position clamped to 0..1. In the example, x=200 gives
        // (200-48)/304=0.5. A track of no width maps every touch to 0.
        float width = getWidth() - 2 * mInset;
        double position = 0;
        if (width > 0) {
            position = Math.min(1, Math.max(0, (event.getX() - mInset) / width));
        }

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // The nearer thumb is taken. On a tie (thumbs on top of each other) the one that can
            // move towards the touch is taken.
            double distanceMin = Math.abs(position - mNormalizedMinValue);
            double distanceMax = Math.abs(position - mNormalizedMaxValue);
            // Traced ties: both thumbs at 0.3 and a touch at 0.5 take max, a touch at 0.1 takes
            // min. Both at 1 and a touch at 1 take min. Both at 0 and a touch at 0 take max.
            mDraggingMax = distanceMax < distanceMin || (distanceMax == distanceMin
                    && (position > mNormalizedMinValue || (position == mNormalizedMinValue && mNormalizedMinValue < 1)));
            mDragging = true;
            // Keeps a scrolling parent from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Events that do not follow a DOWN are used up without effect.
        if (!mDragging) {
            return true;
        }

        // A CANCEL keeps the last position reached and does not jump to where the pointer was.
        if (action != MotionEvent.ACTION_CANCEL) {
            if (mDraggingMax) {
                mNormalizedMaxValue = Math.max(position, mNormalizedMinValue);
            } else {
                mNormalizedMinValue = Math.min(position, mNormalizedMaxValue);
            }
        }
        // The listener hears once when the drag ends. With notify-while-dragging it also hears on
        // the DOWN and on each move.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
            notifyListener();
        } else if (mNotifyWhileDragging) {
            notifyListener();
        }
        invalidate();
        return true;
    }

    private void notifyListener() {
        if (mListener != null) {
            mListener.onRangeSeekBarValuesChanged(this, normalizedToValue(mNormalizedMinValue), normalizedToValue(mNormalizedMaxValue));
        }
    }

    /**
     * Returns the position (0..1) of value in the range, or whenEmpty if the range has no width.
     */
    private double valueToNormalized(T value, double whenEmpty) {
        double min = mAbsoluteMinValue.doubleValue();
        double range = mAbsoluteMaxValue.doubleValue() - min;
        if (range <= 0) {
            return whenEmpty;
        }
        // Out-of-range values are clamped. Example: range 10..50 and value 30 give (30-10)/40=0.5.
        return Math.min(1, Math.max(0, (value.doubleValue() - min) / range));
    }

    /**
     * Returns the value at a position (0..1), in the number type of the range.
     */
    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        double min = mAbsoluteMinValue.doubleValue();
        double value = min + normalized * (mAbsoluteMaxValue.doubleValue() - min);
        Number result;
        // The runtime type of the minimum decides the result. Integer and Long are rounded to the
        // nearest whole number: 10 + 0.33*40 = 23.2 gives 23. Float is narrowed, and any other
        // type gets a Double.
        if (mAbsoluteMinValue instanceof Integer) {
            result = (int) Math.round(value);
        } else if (mAbsoluteMinValue instanceof Long) {
            result = Math.round(value);
        } else if (mAbsoluteMinValue instanceof Float) {
            result = (float) value;
        } else {
            result = value;
        }
        return (T) result;
    }
}
