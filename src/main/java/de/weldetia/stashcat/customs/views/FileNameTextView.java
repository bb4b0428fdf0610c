/*
 * Shows a file name and, when it needs more lines than getMaxLines allows, shortens it itself
 * instead of with the platform ellipsis. The name is cut at the last allowed line, then back to
 * separator characters until it fits with "...", and the part from the last dot is appended. Every
 * outside text change stores the full text and marks a pending pass, which onDraw runs once the
 * view has a width; listeners hear when the shortened state flips.
 */
package de.weldetia.stashcat.customs.views;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FileNameTextView extends AppCompatTextView {
    private final List<EllipsizeListener> ellipsizeListeners = new ArrayList<>();
    private String fullText;
    private boolean ellipsized;
    private boolean pendingEllipsis;
    /**
     * True while ellipsizeText sets the shortened text, so onTextChanged does not take it for a
     * new full text.
     */
    private boolean updatingText;
    private int ellipsisLimit = -1;
    private float lineSpacingMultiplier = 1.0F;
    private float lineSpacingExtra = 0.0F;

    public FileNameTextView(Context context) {
        super(context);
    }

    public FileNameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FileNameTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLineSpacing(float add, float mult) {
        this.lineSpacingMultiplier = mult;
        this.lineSpacingExtra = add;
        super.setLineSpacing(add, mult);
    }

    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (!this.updatingText) {
            this.fullText = text.toString();
            this.pendingEllipsis = true;
        }

    }

    protected void onDraw(Canvas canvas) {
        if (this.pendingEllipsis) {
            // Calls the superclass directly because this class's setEllipsize ignores every call;
            // the platform ellipsis would otherwise cut the text a second time.
            super.setEllipsize((TextUtils.TruncateAt)null);
            this.ellipsizeText();
        }

        super.onDraw(canvas);
    }

    /**
     * Collections.max throws on an empty argument list.
     */
    public static int maxOf(Integer... vars) {
        return Collections.max(Arrays.asList(vars));
    }

    /**
     * The largest of the three last indexes, so -1 only when none of the three characters occurs
     * in the text.
     */
    private int lastSeparatorIndex(String text) {
        int spaceIndex = text.lastIndexOf(32);
        int underscoreIndex = text.lastIndexOf(95);
        int dashIndex = text.lastIndexOf(45);
        return maxOf(spaceIndex, underscoreIndex, dashIndex);
    }

    // shortens the name at word separators and keeps the file extension after the ellipsis
    private void ellipsizeText() {
        int maxLines = this.getMaxLines();
        String text = this.fullText;
        boolean isEllipsized = false;
        if (maxLines != -1) {
            Layout layout = this.createLayout(text);
            if (layout.getLineCount() > maxLines) {
                isEllipsized = true;
                String textEllipsize;
                // The suffix starts at the last dot: a.tar.gz keeps .gz, and a name without a dot
                // gets none.
                int ellipsizeOffset = text.lastIndexOf(".");
                if(ellipsizeOffset != -1) {
                    textEllipsize = text.substring(ellipsizeOffset);
                } else {
                    textEllipsize = "";
                }
                // End offset of the last allowed line; with a limit of 2, the text that fits the
                // first two lines is kept, then trimmed.
                int end = layout.getLineEnd(maxLines - 1);
                String truncated = this.fullText.substring(0, end).trim();

                // Cuts back one separator at a time while the text plus "..." still needs too many
                // lines; it also stops once no separator is left, keeping what it has.
                while(this.createLayout(truncated + "...").getLineCount() > maxLines && (end = this.lastSeparatorIndex(truncated)) != -1) {
                    truncated = truncated.substring(0, end);
                }

                text = truncated + "..." + textEllipsize;
            }
        }

        // Comparing first avoids a setText call, and the text change it causes, when the shortened
        // text is already shown.
        if (!text.equals(this.getText())) {
            this.updatingText = true;

            try {
                this.setText(text);
            } finally {
                this.updatingText = false;
            }
        }

        this.pendingEllipsis = false;
        // Listeners run only when the shortened state changes, not on each pass.
        if (isEllipsized != this.ellipsized) {
            this.ellipsized = isEllipsized;
            Iterator<EllipsizeListener> iterator = this.ellipsizeListeners.iterator();

            while(iterator.hasNext()) {
                EllipsizeListener listener = (FileNameTextView.EllipsizeListener)iterator.next();
                listener.onEllipsizeChanged(isEllipsized);
            }
        }

    }

    private Layout createLayout(String text) {
        // Measures against the view's width less padding; before layout getWidth is 0, so the pass
        // waits for onDraw.
        int maxWithoutPadding = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        return new StaticLayout(text,
                this.getPaint(),
                maxWithoutPadding,
                Layout.Alignment.ALIGN_NORMAL,
                this.getLineSpacingMultiplier(),
                this.lineSpacingExtra,
                false);
    }

    // ellipsizing is done by ellipsizeText()
    public void setEllipsize(TextUtils.TruncateAt where) {
    }

    public interface EllipsizeListener {
        void onEllipsizeChanged(boolean ellipsized);
    }
}
