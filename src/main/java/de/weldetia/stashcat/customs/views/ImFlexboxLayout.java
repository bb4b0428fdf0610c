/*
 * Sizes a ConstraintLayout holding a text view and an end view, so the end view sits after the
 * text's last line when it fits and below the text when it does not. The child views, and an
 * optional anchor view in the parent, are looked up on attach using resource ids from the styled
 * attributes. onMeasure lets the superclass measure the children, then computes its own size from
 * their sizes plus margins and padding. onLayout then repositions both children.
 */
package de.weldetia.stashcat.customs.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import de.weldetia.stashcat.R;

public class ImFlexboxLayout extends ConstraintLayout {
    private TextView textView;
    private View endView;
    private View anchorView;
    private TypedArray attributes;

    private ConstraintLayout.LayoutParams textParams;
    private ConstraintLayout.LayoutParams endParams;

    private int textWidth;
    private int textHeight;
    private int endWidth;
    private int endHeight;

    public ImFlexboxLayout(Context context) { super(context); }

    public ImFlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        attributes = context.obtainStyledAttributes(attrs, R.styleable.ImFlexboxLayout, 0, 0);
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() { return super.getLayoutParams(); }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Indices 1, 2 and 0 of the styled attributes hold the text, end and anchor ids. With
            // the one-argument constructor attributes is null, so the exception is caught and the
            // views stay null; onMeasure and onLayout then keep the plain ConstraintLayout result.
            textView = findViewById(attributes.getResourceId(1, -1));
            endView = findViewById(attributes.getResourceId(2, -1));
            int anchorId = attributes.getResourceId(0, -1);
            if (anchorId != -1) {
                ViewParent parent = getParent();
                if (parent instanceof ViewGroup) {
                    anchorView = ((ViewGroup) parent).findViewById(anchorId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Without both child views, or with no width offered, the superclass measurement stands.
        if (textView == null || endView == null || widthSize <= 0) { return; }
        int measuredWidth = widthSize - ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? getPaddingStart() : getPaddingLeft()) +
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? getPaddingEnd() : getPaddingRight()));
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        textParams = (ConstraintLayout.LayoutParams) textView.getLayoutParams();
        textWidth = textView.getMeasuredWidth() + textParams.leftMargin + textParams.rightMargin;
        textHeight = textView.getMeasuredHeight() + textParams.topMargin + textParams.bottomMargin;
        endParams = (ConstraintLayout.LayoutParams) endView.getLayoutParams();
        endWidth = endView.getMeasuredWidth() + endParams.leftMargin + endParams.rightMargin;
        endHeight = endView.getMeasuredHeight() + endParams.topMargin + endParams.bottomMargin;

        int lineCount = textView.getLineCount();
        float lastLineWidth = 0;
        // lastLineWidth is how far the final text line actually reaches, which decides whether the
        // end view can share that line.
        if (lineCount > 0) { lastLineWidth = textView.getLayout().getLineWidth(lineCount - 1); }
        if (lineCount < 1) {
            // Text with no lines counts only its margins, so the end view alone sets the size in
            // the last branch.
            textWidth = textParams.leftMargin + textParams.rightMargin;
            textHeight = textParams.topMargin + textParams.bottomMargin;
        }

        int desiredWidth = ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? getPaddingStart() : getPaddingLeft()) +
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? getPaddingEnd() : getPaddingRight()));
        int desiredHeight = getPaddingTop() + getPaddingBottom();

        // Decide whether the end view fits beside the last text line or has to go below the text
        if (lineCount > 1 && textWidth < endWidth) {
            desiredWidth += endWidth;
            desiredHeight += textHeight + endHeight;
        } else if (lineCount > 1 && !(lastLineWidth + endWidth >= textView.getMeasuredWidth())) {
            desiredWidth += textWidth;
            desiredHeight += textHeight;
        } else if (lineCount > 1 && (lastLineWidth + endWidth >= measuredWidth)) {
            desiredWidth += textWidth;
            desiredHeight += textHeight + endHeight;
        } else if (lineCount == 1 && (textWidth + endWidth >= measuredWidth)) {
            // resolveSize reports whether the parent allows text and end side by side. If it
            // returns less, the two are stacked, and the width is the wider child's measured width
            // without margins.
            int resolvedWidth = ViewGroup.resolveSize(desiredWidth + textWidth + endWidth, widthMeasureSpec);
            if (resolvedWidth == (desiredWidth + textWidth + endWidth)) {
                desiredWidth += textWidth + endWidth;
                desiredHeight += textHeight > endHeight ? textHeight : endHeight;
            } else {
                desiredWidth += textWidth > endWidth ? textView.getMeasuredWidth() : endView.getMeasuredWidth();
                desiredHeight += textHeight + endHeight;
            }
        } else if (lineCount > 1) {
            desiredWidth += Math.max(textWidth, (int) Math.ceil(lastLineWidth) + endWidth);
            desiredHeight += textHeight;
        } else {
            desiredWidth += textWidth + endWidth;
            desiredHeight += textHeight > endHeight ? textHeight : endHeight;
        }
        // A visible anchor wider than the result widens this layout to match it.
        if (anchorView != null && anchorView.getVisibility() == View.VISIBLE && desiredWidth < anchorView.getWidth()) { desiredWidth = anchorView.getWidth(); }
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (textView == null || endView == null) { return; }
        textView.layout(getPaddingLeft(), getPaddingTop(),
                textView.getWidth() + getPaddingLeft(), textView.getHeight() + getPaddingTop());
        // Positions set after super.onLayout replace the constraint placement. The text sits at
        // the top-left inside the padding, and the end view is pinned to the bottom-right as an
        // endWidth by endHeight box from the last onMeasure, margins included.
        endView.layout((right - left) - endWidth - getPaddingRight(), (bottom - top) - getPaddingBottom() - (endHeight),
                (right - left) - getPaddingRight(), (bottom - top) - getPaddingBottom());
    }
}
