/*
 * Draws its image inside the largest circle that fits the view, over an optional circle of a fill
 * color. Each draw rebuilds the clip path, then draws the fill and the image inside it.
 */
package de.weldetia.stashcat.customs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.annotation.ColorRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

/**
 * Image view that shows its image cut to a circle, on a circle of the fill color (none by
 * default). Used for avatars and logos.
 */
public class RoundedImageView extends AppCompatImageView {

    /**
     * Reused by every onDraw call instead of allocating a new path each time.
     */
    private final Path clipPath = new Path();
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedImageView(Context context) {
        super(context);
        // Transparent means no fill is drawn.
        fillPaint.setColor(Color.TRANSPARENT);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(Color.TRANSPARENT);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint.setColor(Color.TRANSPARENT);
    }

    public void setFillColorResource(@ColorRes int colorRes) {
        fillPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        // Redraws so the new fill shows at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The radius is half the shorter side: a 100×60 view gives radius 30 centered at (50,30),
        // which crops the sides.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        clipPath.reset();
        clipPath.addCircle(centerX, centerY, radius, Path.Direction.CW);

        // Restoring to this count removes the clip after drawing.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        if (fillPaint.getColor() != Color.TRANSPARENT) {
            canvas.drawCircle(centerX, centerY, radius, fillPaint);
        }
        // The image is drawn after the fill, so it lies on top of it.
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
