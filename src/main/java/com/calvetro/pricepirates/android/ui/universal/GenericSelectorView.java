/*
 * A horizontal strip of selectable items, each drawn as an optional colour fill, cached image and
 * centred caption, with a stroked selector around the chosen item and an optional description line
 * beneath. Callers configure it through the setters and pass the data through setItems. setItems
 * and the size or rounding setters rebuild a bitmap cache keyed by prefix plus item id. onMeasure
 * sizes the strip from the item count, onDraw paints from that cache and the current settings, and
 * onTouchEvent maps a release position to an item id and redraws. The static helpers build the
 * rounded shapes and masked bitmaps that drawing uses.
 */
package com.calvetro.pricepirates.android.ui.universal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calvetro.pricepirates.android.Logger;
import com.calvetro.pricepirates.android.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Custom View that owns its item list, pixel sizes, paints and image cache; sizes given in dp are
 * converted to pixels once, when a setter stores them.
 */
@SuppressWarnings("unused")
public class GenericSelectorView extends View {
    //    region inner classes
    public static class GenericSelectorViewItem {
        /**
         * Identifies the item for selection and for the image-cache keys; setItems rejects lists
         * where two items share an id.
         */
        public int id;
        public String caption;
        public String description;
        /**
         * Optional; a null image gets no cache entry, so nothing is drawn for it even when images
         * are shown.
         */
        public Bitmap image;
        /**
         * Fill colour used only while item background colours are enabled.
         */
        public int color;

        public GenericSelectorViewItem(int id, String caption, String description, Bitmap image, int color) {
            this.id = id;
            this.caption = caption;
            this.description = description;
            this.image = image;
            this.color = color;
        }
    }
//    endregion

    private static final String TAG = "GenericSelectorView";
    private Context mContext;
    private static final String IMAGE_PREFIX_FULL = "full";
    private static final String IMAGE_PREFIX_ROUNDED = "rounded";
    private static final String IMAGE_PREFIX_ROUNDED_LEFT = "rounded_left";
    private static final String IMAGE_PREFIX_ROUNDED_RIGHT = "rounded_right";
    /**
     * Joins a prefix and an item id, e.g. "rounded_left" and 3 give "rounded_left3".
     */
    private static final String IMAGE_KEY_FORMAT = "%s%s";

    /**
     * Raw pixels, not dp: a release up to 20 px outside the view's bounds still selects an item.
     */
    private static final int TOUCH_TOLERANCE = 20;

    private List<GenericSelectorViewItem> mLstItems;
    private RectF mRectBackground;
    private RectF mRectItem;
    private RectF mRectSelector;
    private Rect mRectItemImage;
    private HashMap<String, Bitmap> mHashMapImages;

    private Paint mBackgroundPaint;
    private Paint mItemPaint;
    private Paint mDescriptionPaint;
    private Paint mSelectorPaint;

    //    view properties
    private float mBackgroundRounding;
    private boolean mShowDescription;
    private boolean mDrawOnlySelectedItem;
    private int mSelectorColor;
    private float mSelectorRounding;
    private float mSelectorStrokeWidth;
    private int mSelectedItemId;

    //    item properties
    private float mItemWidth;
    private float mItemHeight;
    private boolean mItemShowBackgroundColor;
    private boolean mItemShowImage;
    private boolean mItemShowCaption;
    private int mItemCaptionColor;
    private float mItemRounding;
    private boolean mItemRoundingOnlyFirstLast;
    private float mSpaceBetweenItems;
    /**
     * Cached by measureHeight from the description paint; ascent is negative, so onDraw negates it
     * to get text height.
     */
    private int mDescriptionAscent;

    private boolean mSwitchBetweenTwoItems;

    @Override
    public void setBackgroundColor(int color) {
        // The fill colour is kept in a private paint so onDraw can give it rounded corners; the
        // View's own background is cleared to transparent so it cannot paint square corners behind
        // them.
        mBackgroundPaint.setColor(color);
        super.setBackgroundColor(Color.TRANSPARENT);
        invalidate();
    }

    public void setBackgroundRounding(int dpValue) {
        // Only redraws, because the corner radius changes neither size nor cached images.
        mBackgroundRounding = Utils.getPxFromDp(mContext, dpValue);
        invalidate();
    }

    public void setShowDescription(boolean showDescription) {
        mShowDescription = showDescription;
        // Showing the description adds a text row to the measured height, so layout must run
        // again.
        requestLayout();
        invalidate();
    }

    public void setDescriptionTextColor(int color) {
        mDescriptionPaint.setColor(color);
        invalidate();
    }

    public void setDescriptionTextSize(int dpValue) {
        mDescriptionPaint.setTextSize(Utils.getPxFromDp(mContext, dpValue));
        requestLayout();
        invalidate();
    }

    public void setDrawOnlySelectedItem(boolean drawOnlySelectedItem) {
        mDrawOnlySelectedItem = drawOnlySelectedItem;
        invalidate();
    }

    //    item properties
    public void setItemShowCaption(boolean showCaption) {
        mItemShowCaption = showCaption;
        invalidate();
    }

    public void setItemCaptionColor(int color) {
        mItemCaptionColor = color;
        invalidate();
    }

    public void setItemCaptionSize(int dpValue) {
        mItemPaint.setTextSize(Utils.getPxFromDp(mContext, dpValue));
        requestLayout();
        invalidate();
    }

    public void setItemShowBackgroundColor(boolean showColor) {
        mItemShowBackgroundColor = showColor;
        invalidate();
    }

    public void setItemShowImage(boolean showImage) {
        mItemShowImage = showImage;
        invalidate();
    }

    public void setItemWidth(int dpValue) {
        mItemWidth = Utils.getPxFromDp(mContext, dpValue);
        // Cached bitmaps are scaled to the item size, so the cache must be rebuilt before the next
        // draw.
        refreshImagesHashMap();
        requestLayout();
        invalidate();
    }

    public void setItemHeight(int dpValue) {
        mItemHeight = Utils.getPxFromDp(mContext, dpValue);
        refreshImagesHashMap();
        requestLayout();
        invalidate();
    }

    public void setItemRounding(int dpValue) {
        mItemRounding = Utils.getPxFromDp(mContext, dpValue);
        // The rounded bitmap variants are cut with this radius, so the cache is rebuilt; with 0 no
        // rounded variants are stored.
        refreshImagesHashMap();
        invalidate();
    }

    public void setItemRoundingOnlyFirstLast(boolean value) {
        mItemRoundingOnlyFirstLast = value;
        // No cache rebuild is needed here, because refreshImagesHashMap already stores left and
        // right variants whenever rounding is above zero.
        invalidate();
    }

    public void setSpaceBetweenItems(int dpValue) {
        mSpaceBetweenItems = Utils.getPxFromDp(mContext, dpValue);
        requestLayout();
        invalidate();
    }

//    class properties

    public void setSwitchBetweenTwoItems(boolean value) {
        // Only read on touch release, so no redraw is needed.
        mSwitchBetweenTwoItems = value;
    }

    public void setSelectorColor(int color) {
        mSelectorColor = color;
        invalidate();
    }

    public void setSelectorRounding(int dpValue) {
        mSelectorRounding = Utils.getPxFromDp(mContext, dpValue);
        invalidate();
    }

    public void setSelectorStrokeWidth(int dpValue) {
        mSelectorStrokeWidth = Utils.getPxFromDp(mContext, dpValue);
        invalidate();
    }

    public int getSelectedItemId() {
        return mSelectedItemId;
    }

    public void setSelectedItemId(int itemId) {
        // The id is not checked against the list; an id with no matching item leaves no item
        // selected.
        mSelectedItemId = itemId;
        invalidate();
    }

    public GenericSelectorView(Context context) {
        // Delegates to the three-argument constructor, which already assigns mContext before any
        // setter needs it.
        this(context, null);
        mContext = context;
    }

    public GenericSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
    }

    public GenericSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Assigned before the setters below, since each dp setter converts through this context.
        mContext = context;

        mLstItems = new ArrayList<>();
        mRectBackground = new RectF();
        mRectItem = new RectF();
        mRectSelector = new RectF();
        mRectItemImage = new Rect();
        mHashMapImages = new HashMap<>();
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mItemPaint = new Paint();
        mItemPaint.setAntiAlias(true);
        mItemPaint.setStyle(Paint.Style.FILL);
        mDescriptionPaint = new Paint();
        mDescriptionPaint.setAntiAlias(true);
        mSelectorPaint = new Paint();
        mSelectorPaint.setAntiAlias(true);
        mSelectorPaint.setStyle(Paint.Style.STROKE);

        // Default padding of 3 dp on every side, which also spaces the description row in
        // measureHeight and onDraw.
        int p = Utils.getPxFromDp(mContext, 3);
        setPadding(p, p, p, p);

        // Each setter below writes its field and requests layout or redraw; while the list is
        // still empty the cache rebuilds run over no items.
        setBackgroundColor(0xFFD4D4D4);
        setBackgroundRounding(0);
        setShowDescription(false);
        setDrawOnlySelectedItem(false);

        setSelectorRounding(0);
        setSelectorColor(Color.GREEN);
        setSelectorStrokeWidth(4);
        setSelectedItemId(0);

        setItemWidth(54);
        setItemHeight(36);
        setItemShowBackgroundColor(false);
        setItemShowImage(false);
        setItemRounding(0);
        setItemRoundingOnlyFirstLast(false);
        setItemShowCaption(false);
        setItemCaptionColor(Color.WHITE);
        setItemCaptionSize(16);
        setSpaceBetweenItems(0);

        setSwitchBetweenTwoItems(true);
        setDescriptionTextSize(12);
        setDescriptionTextColor(Color.BLACK);
    }

    /**
     * Copies the given elements into the view's own list, so later changes to the caller's list do
     * not affect it, though the item objects are shared.
     */
    public void setItems(List<GenericSelectorViewItem> items) throws Exception {
        mLstItems.clear();
        mLstItems.addAll(items);
        List<Integer> lstIDs = new ArrayList<>();
        for (GenericSelectorViewItem tmpItem : mLstItems) {
            // A duplicate id empties the list before throwing, so the view is never left holding a
            // list with clashing ids.
            if (lstIDs.contains(tmpItem.id)) {
                mLstItems.clear();
                throw new Exception("All items must have a unique id.");
            }
            lstIDs.add(tmpItem.id);
        }
        // A non-empty list always resets the selection to its first item; an empty list leaves the
        // previous id in place.
        if (mLstItems.size() > 0) {
            mSelectedItemId = mLstItems.get(0).id;
        }
        refreshImagesHashMap();
        requestLayout();
        invalidate();
    }

    /**
     * For each item with an image, caches a "full" bitmap at item size and, when rounding is on,
     * an all-corners "rounded" copy plus left-only and right-only copies for the first and last
     * items.
     */
    private void refreshImagesHashMap() {
        mHashMapImages.clear();
        // Radius truncated for the integer helpers, e.g. 4.5 px becomes 4.
        int itmR = (int) mItemRounding;
        Bitmap bitmapScaled;
        for (GenericSelectorViewItem tmpItem : mLstItems) {
            if (tmpItem.image != null) {
                // Only mismatched sizes are rescaled, without filtering; a bitmap already at item
                // size is stored as is.
                if (mItemWidth != tmpItem.image.getWidth() || mItemHeight != tmpItem.image.getHeight()) {
                    bitmapScaled = Bitmap.createScaledBitmap(tmpItem.image, (int) mItemWidth, (int) mItemHeight, false);
                    Logger.w("%s: Image will be scaled. Better use pre-scaled image.", TAG);
                    Logger.w("%s: source: %d x %d target: %.0f x %.0f"
                            , TAG
                            , tmpItem.image.getWidth(), tmpItem.image.getHeight()
                            , mItemWidth, mItemHeight);
                } else {
                    bitmapScaled = tmpItem.image;
                }
                mHashMapImages.put(String.format(IMAGE_KEY_FORMAT, IMAGE_PREFIX_FULL, tmpItem.id)
                        , bitmapScaled);
                if (mItemRounding > 0) {
                    mHashMapImages.put(String.format(IMAGE_KEY_FORMAT, IMAGE_PREFIX_ROUNDED, tmpItem.id)
                            , getRoundedCornerBitmap(bitmapScaled, itmR));
                    // Ends are recognised by id, which setItems keeps unique; with one item that
                    // item gets both end variants.
                    if (tmpItem.id == mLstItems.get(0).id) {
                        mHashMapImages.put(String.format(IMAGE_KEY_FORMAT, IMAGE_PREFIX_ROUNDED_LEFT, tmpItem.id)
                                , getRoundedCornerBitmap(bitmapScaled, itmR, itmR, 0, 0, 0, 0, itmR, itmR));
                    }
                    if (tmpItem.id == mLstItems.get(mLstItems.size() - 1).id) {
                        mHashMapImages.put(String.format(IMAGE_KEY_FORMAT, IMAGE_PREFIX_ROUNDED_RIGHT, tmpItem.id)
                                , getRoundedCornerBitmap(bitmapScaled, 0, 0, itmR, itmR, itmR, itmR, 0, 0));
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Touches are consumed even with no items, so they never reach views behind this one.
        if (mLstItems.size() == 0) {
            return true;
        }
        PointF point = new PointF(event.getX(), event.getY());
        RectF rect = new RectF();
        rect.set(0, 0, getWidth(), getHeight());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:

                if (point.x < 0 - TOUCH_TOLERANCE || point.x > rect.width() + TOUCH_TOLERANCE ||
                        point.y < 0 - TOUCH_TOLERANCE || point.y > rect.height() + TOUCH_TOLERANCE) {
                    break;
                }
                int newItemId = 0;
                // With exactly two items and switching on, every release toggles to the other item
                // wherever it lands.
                if (mSwitchBetweenTwoItems && mLstItems.size() == 2) {
                    if (mLstItems.get(0).id == mSelectedItemId) {
                        newItemId = mLstItems.get(1).id;
                    } else {
                        newItemId = mLstItems.get(0).id;
                    }
                } else {
                    // Releases within the tolerance band left or right of the view clamp to the
                    // first or last item.
                    if (point.x <= 0) {
                        newItemId = mLstItems.get(0).id;
                    } else if (point.x >= rect.width()) {
                        newItemId = mLstItems.get(mLstItems.size() - 1).id;
                    } else {
                        // Splits the whole view width evenly by item count, ignoring padding and
                        // spacing; e.g. width 300 with 3 items gives 100 px each, so x = 150 falls
                        // in slot 1 and selects the second item.
                        float widthOneItem = rect.width() / mLstItems.size();
                        float currentPositionX = 0;
                        for (int i = 0; i < mLstItems.size(); i++) {
                            if (point.x >= currentPositionX && point.x < currentPositionX + widthOneItem) {
                                newItemId = mLstItems.get(i).id;
                            }
                            currentPositionX += widthOneItem;
                        }
                    }
                }
                setSelectedItemId(newItemId);
                // Called after the selection changes, so a click listener already reads the new id
                // through getSelectedItemId.
                performClick();
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    /**
     * EXACTLY uses the given size; otherwise padding plus item widths plus gaps. E.g. 3 items of
     * 54 px, padding 3 each side and gaps of 4 px give 3 + 3 + 162 + 8 = 176, capped by the spec
     * size under AT_MOST.
     */
    private int measureWidth(int measureSpec) {
        int preferred;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            preferred = specSize;
        } else {
            // An empty list asks for zero width when the parent leaves the size open.
            if (mLstItems.size() == 0) {
                preferred = 0;
            } else {
                preferred = (int) (getPaddingLeft() + getPaddingRight() + (mLstItems.size() * mItemWidth));
                if (mSpaceBetweenItems != 0 && mLstItems.size() > 1) {
                    preferred += (mSpaceBetweenItems * (mLstItems.size() - 1));
                }
                if (specMode == MeasureSpec.AT_MOST) {
                    preferred = Math.min(preferred, specSize);
                }
            }
        }
        return preferred;
    }

    private int measureHeight(int measureSpec) {
        int preferred;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // Stored on every pass, even for an exact size, because onDraw places the description with
        // this value.
        mDescriptionAscent = (int) mDescriptionPaint.ascent();

        if (specMode == MeasureSpec.EXACTLY) {
            preferred = specSize;
        } else {
            if (mLstItems.size() == 0) {
                preferred = 0;
            } else {
                preferred = (int) (getPaddingTop() + getPaddingBottom() + mItemHeight);
                if (mShowDescription) {
                    // The description row adds its text height plus a second round of vertical
                    // padding, matching the position onDraw uses.
                    preferred += (int) (-mDescriptionAscent + mDescriptionPaint.descent() + getPaddingTop() + getPaddingBottom());
                }
                if (specMode == MeasureSpec.AT_MOST) {
                    preferred = Math.min(preferred, specSize);
                }
            }
        }
        return preferred;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRectBackground.set(0, 0
                , getWidth()
                , getHeight());
        if (mBackgroundRounding > 0) {
            canvas.drawRoundRect(mRectBackground, mBackgroundRounding, mBackgroundRounding, mBackgroundPaint);
        } else {
            canvas.drawRect(mRectBackground, mBackgroundPaint);
        }

        String description = null;

        Bitmap tmpBitmap;
        Bitmap tmpBitmapRounded;
        Bitmap tmpBitmapRoundedLeft;
        Bitmap tmpBitmapRoundedRight;

        // Items are laid out left to right from the left padding; a gap is added before every item
        // except the first.
        float currentX = getPaddingLeft();
        for (GenericSelectorViewItem tmpItem : mLstItems) {
            if (mSpaceBetweenItems != 0) {
                if (tmpItem.id != mLstItems.get(0).id) {
                    currentX += mSpaceBetweenItems;
                }
            }
            mRectItem.set(currentX, getPaddingTop()
                    , currentX + mItemWidth
                    , getPaddingTop() + mItemHeight);
            // && binds tighter than ||, so this reads "selected-only mode and this item is
            // selected, or selected-only mode is off"; the same test guards images and captions.
            if (mItemShowBackgroundColor && (mDrawOnlySelectedItem && mSelectedItemId == tmpItem.id || !mDrawOnlySelectedItem)) {
                mItemPaint.setColor(tmpItem.color);
                if (mItemRounding > 0) {
                    // In first-and-last mode only the outer corners of the two end items are
                    // rounded, so the strip reads as one rounded bar; middle items stay square.
                    if (mItemRoundingOnlyFirstLast) {
                        if (tmpItem.id == mLstItems.get(0).id || tmpItem.id == mLstItems.get(mLstItems.size() - 1).id) {
                            int tmpR = (int) mItemRounding;
                            if (tmpItem.id == mLstItems.get(0).id) {
                                // Radius pairs run top-left, top-right, bottom-right, bottom-left,
                                // so this rounds only the left corners.
                                drawRoundRect(canvas, mRectItem, mItemPaint.getColor(), tmpR, tmpR, 0, 0, 0, 0, tmpR, tmpR);
                            } else {
                                drawRoundRect(canvas, mRectItem, mItemPaint.getColor(), 0, 0, tmpR, tmpR, tmpR, tmpR, 0, 0);
                            }
                        } else {
                            canvas.drawRect(mRectItem, mItemPaint);
                        }
                    } else {
                        canvas.drawRoundRect(mRectItem, mItemRounding, mItemRounding, mItemPaint);
                    }
                } else {
                    canvas.drawRect(mRectItem, mItemPaint);
                }
            }
            if (mItemShowImage && mHashMapImages.containsKey(String.format(IMAGE_KEY_FORMAT, IMAGE_PREFIX_FULL, tmpItem.id))
                    && (mDrawOnlySelectedItem && mSelectedItemId == tmpItem.id || !mDrawOnlySelectedItem)) {
                tmpBitmap = mHashMapImages.get(String.format(IMAGE_KEY_FORMAT, IMAGE_PREFIX_FULL, tmpItem.id));
                // source rect covers the cached (possibly scaled) bitmap
                mRectItemImage.set(0, 0
                        , tmpBitmap.getWidth()
                        , tmpBitmap.getHeight());
                if (mItemRounding > 0) {
                    if (mItemRoundingOnlyFirstLast) {
                        if (tmpItem.id == mLstItems.get(0).id || tmpItem.id == mLstItems.get(mLstItems.size() - 1).id) {
                            if (tmpItem.id == mLstItems.get(0).id) {
                                // Rounding is above zero here, so refreshImagesHashMap stored the
                                // left and right variants for the first and last items.
                                tmpBitmapRoundedLeft = mHashMapImages.get(String.format(IMAGE_KEY_FORMAT, IMAGE_PREFIX_ROUNDED_LEFT, tmpItem.id));
                                canvas.drawBitmap(tmpBitmapRoundedLeft, mRectItemImage, mRectItem, mItemPaint);
                            } else {
                                tmpBitmapRoundedRight = mHashMapImages.get(String.format(IMAGE_KEY_FORMAT, IMAGE_PREFIX_ROUNDED_RIGHT, tmpItem.id));
                                canvas.drawBitmap(tmpBitmapRoundedRight, mRectItemImage, mRectItem, mItemPaint);
                            }
                        } else {
                            canvas.drawBitmap(tmpBitmap, mRectItemImage, mRectItem, mItemPaint);
                        }
                    } else {
                        tmpBitmapRounded = mHashMapImages.get(String.format(IMAGE_KEY_FORMAT, IMAGE_PREFIX_ROUNDED, tmpItem.id));
                        // Skipped when no rounded copy is cached for this id.
                        if (tmpBitmapRounded != null) {
                            canvas.drawBitmap(tmpBitmapRounded, mRectItemImage, mRectItem, mItemPaint);
                        }
                    }
                } else {
                    canvas.drawBitmap(tmpBitmap, mRectItemImage, mRectItem, mItemPaint);
                }
            }
            if (mItemShowCaption && (mDrawOnlySelectedItem && mSelectedItemId == tmpItem.id || !mDrawOnlySelectedItem)) {
                float textWidth = mItemPaint.measureText(tmpItem.caption);
                // Centres text on the item: baseline = centerY − (descent + ascent) / 2. With
                // ascent −15 and descent 4 that is centerY + 5.5, which truncates toward zero.
                int xPos = (int) (mRectItem.centerX() - (textWidth / 2.0));
                int yPos = (int) ((mRectItem.centerY()) - ((mItemPaint.descent() + mItemPaint.ascent()) / 2.0));
                // Set after measuring; the next item's fill sets its own colour again, so the
                // caption colour does not leak.
                mItemPaint.setColor(mItemCaptionColor);
                canvas.drawText(tmpItem.caption, xPos, yPos, mItemPaint);
            }
            // In selected-only mode there is no selector, and the description is not picked up
            // either.
            if (!mDrawOnlySelectedItem && mSelectedItemId == tmpItem.id) {
                mRectSelector.set(mRectItem);
                description = tmpItem.description;
            }
            currentX += mItemWidth;
        }
        // The stroke is centred on the rectangle edge, so half of its width falls outside the
        // selected item.
        if (!mDrawOnlySelectedItem) {
            mSelectorPaint.setColor(mSelectorColor);
            mSelectorPaint.setStrokeWidth(mSelectorStrokeWidth);
            if (mSelectorRounding > 0) {
                canvas.drawRoundRect(mRectSelector, mSelectorRounding, mSelectorRounding, mSelectorPaint);
            } else {
                canvas.drawRect(mRectSelector, mSelectorPaint);
            }
        }
        if (mShowDescription && description != null) {
            int posX = (int) (getPaddingLeft());
            // Starts below the item row and one extra padding round, then moves by half the text
            // height and one more top padding. E.g. padding 3, item height 36 and text height 16
            // give 6 + 3 + 36 + 8 + 3 = 56.
            int posY = (int) (getPaddingTop() * 2 + getPaddingBottom() + mItemHeight);
            int height = (int) (-mDescriptionAscent + mDescriptionPaint.descent());
            posY += (height / 2) + getPaddingTop();
            canvas.drawText(description, posX, posY, mDescriptionPaint);
        }
    }

//    region static util functions

    public static void drawRoundRect(Canvas canvas, RectF rect, int color
            , int tlx, int tly, int trx, int tyr, int brx, int bry, int blx, int bly) {
        // A new ShapeDrawable per call; the eight radii are x,y pairs for top-left, top-right,
        // bottom-right and bottom-left, and the bounds truncate the float rectangle to integers.
        ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(new float[]{tlx, tly, trx, tyr, brx, bry, blx, bly}, null, null));
        shape.getPaint().setColor(color);
        shape.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        shape.draw(canvas);
    }

    public static Drawable getDrawableFromResourceId(int id, Context context) {
        // Decodes the resource, then returns a NinePatchDrawable when the bitmap carries a
        // nine-patch chunk, otherwise a plain BitmapDrawable.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        byte[] chunk = bitmap.getNinePatchChunk();
        return NinePatch.isNinePatchChunk(chunk) ? new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null)
                : new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Bitmap getBitmapFromDrawable(Drawable drawable) {
        Bitmap bitmap;

        // A BitmapDrawable hands back its own bitmap; any other drawable is rendered once into a
        // new ARGB_8888 bitmap at its intrinsic size.
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }


    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        // Uses one radius for all eight corner values, giving evenly rounded corners.
        return getRoundedCornerBitmap(bitmap, pixels, pixels, pixels, pixels, pixels, pixels, pixels, pixels);
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int tlx, int tly, int trx, int tyr, int brx, int bry, int blx, int bly) {
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        RoundRectShape rrs = new RoundRectShape(new float[]{tlx, tly, trx, tyr, brx, bry, blx, bly}, null, null);
        // Clears the new bitmap to fully transparent, so pixels outside the mask stay clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        rrs.resize(bitmap.getWidth(), bitmap.getHeight());
        // Paints an opaque black rounded rectangle as a mask; with SRC_IN the bitmap drawn next
        // keeps only the pixels where that mask has alpha, so corners outside it become
        // transparent.
        rrs.draw(canvas, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // A new ARGB_8888 bitmap the same size as the input; the input bitmap itself is left
        // unchanged.
        return output;
    }
//    endregion
}
