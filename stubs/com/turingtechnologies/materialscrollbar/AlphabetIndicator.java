// Stand-in for MaterialScrollBar's AlphabetIndicator: the bubble beside the scroll bar that shows the letter of the item scrolled to.
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class AlphabetIndicator extends TextView {

    public AlphabetIndicator(Context context) {
        super(context);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics());
        setWidth(size);
        setHeight(size);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        setTextColor(Color.WHITE);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setShape(GradientDrawable.OVAL);
        bubble.setColor(Color.GRAY);
        setBackground(bubble);
        setVisibility(GONE);
    }

    /** Shows the letter of the item at the position, if the adapter names its items. */
    void show(Object adapter, int position) {
        Character letter = adapter instanceof INameableAdapter ? ((INameableAdapter) adapter).getCharacterForElement(position) : null;
        setText(letter == null ? "" : String.valueOf(letter));
        setVisibility(VISIBLE);
    }
}
