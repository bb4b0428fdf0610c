/*
 * Row of dots that shows how many PIN digits have been entered. The constructor reads size,
 * spacing, drawables, PIN length and indicator type once from styled attributes, then initDots
 * builds the children: for type 0 a fixed row of pinLength empty dots, for other types none.
 * setFilledCount then either retints existing dots or adds and removes filled ones. filledCount
 * must track its last argument, since each call compares against it. Changing the PIN length or
 * type clears the row and rebuilds it.
 */
package de.weldetia.stashcat.customs;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.DimenRes;
import androidx.core.view.ViewCompat;

import de.weldetia.stashcat.R;

/**
 * Indicator PinDots für PinLock
 */
public class IndicatorDots extends LinearLayout {

    private int filledCount;
    private int dotSpacing;
    private int dotDiameter;
    private int filledDrawableRes;
    private int emptyDrawableRes;
    private int pinLength;
    private int indicatorType;

    public IndicatorDots(Context context) {
        this(context, null);
    }

    public IndicatorDots(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorDots(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Recycled in finally, so the TypedArray is released even if a read throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PinLockView);

        try {
            dotDiameter =
                    (int) a.getDimension(0, IndicatorDots.dimensionOf(getContext(), R.dimen.default_dot_diameter));
            dotSpacing =
                    (int) a.getDimension(3, IndicatorDots.dimensionOf(getContext(), R.dimen.default_dot_spacing));

            filledDrawableRes = a.getResourceId(2, R.drawable.dot_filled);
            emptyDrawableRes = a.getResourceId(1, R.drawable.dot_empty);

            // Defaults to four dots when the layout gives no length.
            pinLength = a.getInt(15, 4);

            indicatorType = a.getInt(4, 0);
        } finally {
            a.recycle();
        }

        // Must run after the attributes are read, because it depends on indicatorType, pinLength
        // and the dot size.
        initDots(context);
    }

    public static float dimensionOf(Context context, @DimenRes int resId) {
        return context.getResources().getDimension(resId);
    }

    private void initDots(Context context) {
        ViewCompat.setImportantForAccessibility(this, View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);

        // type 0: one fixed dot per pin digit, type 2: dots are added and removed with a transition
        if (indicatorType == 0) {
            for (int i = 0; i < pinLength; i++) {
                View dot = new View(context);
                setEmptyBackground(dot);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotDiameter, dotDiameter);
                params.setMargins(dotSpacing, 0, dotSpacing, 0);
                dot.setLayoutParams(params);

                this.addView(dot);
            }
        } else if (indicatorType == 2) {
            setLayoutTransition(new LayoutTransition());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Non-fixed types may have no children, so the height is set to one dot diameter to keep
        // the row's space while no dots are shown.
        if (indicatorType != 0) {
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = dotDiameter;
            requestLayout();
        }
    }

    public void setFilledCount(int count) {
        if (indicatorType == 0) {
            // Only the dot at the boundary changes, so count is expected to move by one per call:
            // going from 2 to 3 fills child 2, and going from 3 to 2 empties child 2.
            if (count > 0) {
                if (count > filledCount) {
                    setFilledBackground(getChildAt(count - 1));
                } else {
                    setEmptyBackground(getChildAt(count));
                }

                filledCount = count;

            } else {

                // Zero or a negative count empties every dot.
                for (int i = 0; i < getChildCount(); i++) {
                    setEmptyBackground(getChildAt(i));
                }

                filledCount = 0;
            }


        } else {
            if (count > 0) {

                // A higher count inserts a filled dot at index count - 1 (going from 1 to 2 adds
                // the second child); a lower count removes the child at index count.
                if (count > filledCount) {
                    View dot = new View(getContext());
                    setFilledBackground(dot);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotDiameter, dotDiameter);
                    params.setMargins(dotSpacing, 0, dotSpacing, 0);
                    dot.setLayoutParams(params);

                    this.addView(dot, count - 1);
                } else {
                    removeViewAt(count);
                }

                filledCount = count;

            } else {
                removeAllViews();
                filledCount = 0;
            }
        }
    }

    private void setEmptyBackground(View v) {
        v.setBackgroundResource(emptyDrawableRes);
    }

    private void setFilledBackground(View v) {
        v.setBackgroundResource(filledDrawableRes);
    }

    public int getPinLength() {
        return pinLength;
    }

    /**
     * Rebuilds the dots from scratch; filledCount is reset to 0 here.
     */
    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        removeAllViews();
        filledCount = 0;
        initDots(getContext());
    }

    public int getIndicatorType() {
        return indicatorType;
    }

    /**
     * Like setPinLength, this discards all dots and the fill count before rebuilding for the new
     * type.
     */
    public void setIndicatorType(int indicatorType) {
        this.indicatorType = indicatorType;
        removeAllViews();
        filledCount = 0;
        initDots(getContext());
    }
}
