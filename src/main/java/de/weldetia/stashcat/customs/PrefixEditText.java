/*
 * Edit text that draws a fixed prefix at its left edge by installing a private text drawable as
 * the left compound drawable. The drawable measures the text with the field's own paint and, at
 * draw time, paints it in prefixTextColor resolved for the view's current drawable state.
 */
package de.weldetia.stashcat.customs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

public class PrefixEditText extends CustomAppCompatEditText {

    /**
     * Taken from the field's text colours at construction, so later setTextColor calls do not
     * change the prefix colour.
     */
    private ColorStateList prefixTextColor = getTextColors();

    public PrefixEditText(Context context) {
        this(context, null);
    }

    public PrefixEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PrefixEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPrefix(String text) {
        setCompoundDrawables(new TextDrawable(text), null, null, null);
    }

    public void setPrefixTextColor(int prefixTextColor) {
        this.prefixTextColor = ColorStateList.valueOf(prefixTextColor);
    }

    public void setPrefixTextColor(ColorStateList textColor) {
        prefixTextColor = textColor;
    }

    private class TextDrawable extends Drawable {
        private String text = "";

        public TextDrawable(String text) {
            this.text = text;

            // Width is the measured text plus 2 pixels and height is the text size, so the
            // compound drawable reserves that space before the typed text.
            setBounds(0, 0, (int) getPaint().measureText(text) + 2, (int) getTextSize());
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            Paint paint = getPaint();

            paint.setColor(prefixTextColor.getColorForState(getDrawableState(), 0));
            // The y position is the clip top plus the first line's baseline, as returned by
            // getLineBounds, which lines the prefix up with the first line of input.
            canvas.drawText(text, 0, canvas.getClipBounds().top + getLineBounds(0, null), paint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }
    }
}
