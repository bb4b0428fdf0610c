/*
 * Builds a clickable row in code: an icon at the start and a title beside it, vertically centered,
 * over the theme's selectableItemBackground. Constructors that get an AttributeSet read the
 * FullRowIconButton styleable first. Then initViews creates and constrains both children, and
 * applyAttributes sets text, icon, sizes and colors from it before the children are added. Touches
 * on the row are forwarded to the icon.
 */
package de.weldetia.stashcat.customs.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import de.weldetia.stashcat.R;

public class FullRowIconButton extends ConstraintLayout {
    private TextView titleView;
    private ImageView iconView;

    /**
     * Filled only by the constructors that get an AttributeSet; the context-only constructor
     * leaves both null.
     */
    private TypedArray defaultAttributes;
    private TypedArray styledAttributes;

    public FullRowIconButton(Context context) {
        super(context);

        // Without attributes, applyAttributes returns at once, and text, icon, size and colors
        // keep the TextView and ImageView defaults.
        initViews(context);
    }

    public FullRowIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultAttributes = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.background,  android.R.attr.text });
        styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.FullRowIconButton, 0, 0);

        initViews(context);
    }

    public FullRowIconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        defaultAttributes = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.background,  android.R.attr.text }, defStyleAttr, 0);
        styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.FullRowIconButton, defStyleAttr, 0);

        initViews(context);
    }

    protected void initViews(Context context) {
        titleView = new TextView(context);
        iconView = new AppCompatImageView(context);

        titleView.setId(View.generateViewId());
        iconView.setId(View.generateViewId());

        ConstraintLayout.LayoutParams paramsTitle = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );

        // constrainedWidth keeps a long title inside its constraints so it wraps instead of
        // running past the end, and horizontalBias 0 keeps a short one next to the icon.
        paramsTitle.constrainedWidth = true;
        paramsTitle.endToEnd = this.getId();
        paramsTitle.topToTop = this.getId();
        paramsTitle.bottomToBottom = this.getId();
        paramsTitle.startToEnd = this.iconView.getId();
        paramsTitle.horizontalBias = 0;
        paramsTitle.setMarginStart((int) getResources().getDimension(R.dimen.information_textView_margin));
        paramsTitle.setMarginEnd((int) getResources().getDimension(R.dimen.information_textView_margin_end));
        paramsTitle.verticalChainStyle = 2;

        titleView.setLayoutParams(paramsTitle);

        ConstraintLayout.LayoutParams paramsIcon = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );

        paramsIcon.topToTop = this.getId();
        paramsIcon.bottomToBottom = this.getId();
        paramsIcon.startToStart = this.getId();
        paramsIcon.setMarginStart((int) getResources().getDimension(R.dimen.information_icon_margin));

        iconView.setLayoutParams(paramsIcon);

        // Resolves selectableItemBackground from the current theme; a missing attribute gives id
        // 0, and setBackgroundResource(0) leaves no background. The array is recycled right after
        // the read.
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
        this.setBackgroundResource(typedArray.getResourceId(0, 0));
        typedArray.recycle();

        applyAttributes(context);

        this.addView(titleView);
        this.addView(iconView);

        // The icon's onTouchEvent result is returned: when it consumes an event, the row's own
        // onTouchEvent, and with it its click handling, is skipped for that event.
        this.setOnTouchListener((v, event) -> iconView.onTouchEvent(event));
    }

    protected void applyAttributes(Context context) {
        if (styledAttributes == null) {
            return;
        }

        // Indexes are positions in R.styleable.FullRowIconButton and must follow the order of that
        // array: 1 text, 0 icon, 3 title size, 2 text color, 4 icon tint.
        setText(styledAttributes.getString(1));
        setIcon(styledAttributes.getDrawable(0));

        // A value of -1 is the "not set" marker, and then the general font size is used in pixels.
        // Note that a value that is set goes through setTextSize in pixel units.
        float titleSize = styledAttributes.getDimension(3, -1f);

        if (titleSize != -1f) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size_general));
        }

        // An unset text color falls back to the row_button color resource, and an unset tint below
        // to background_link_share.
        int textColor = styledAttributes.getColor(2, getResources().getColor(R.color.row_button));
        titleView.setTextColor(textColor);

        int iconColor = styledAttributes.getColor(4, getResources().getColor(R.color.background_link_share));
        setIconTint(iconColor);
    }

    public void setText(String text) {
        titleView.setText(text);
    }

    public void setText(int stringId) {
        titleView.setText(stringId);
    }

    public void setText(StringBuilder buildText) {
        titleView.setText(buildText);
    }

    public void setIcon(Drawable src) {
        iconView.setImageDrawable(src);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    /**
     * ImageView.setColorFilter with a color uses SRC_ATOP and replaces any earlier tint.
     */
    public void setIconTint(int color) {
        iconView.setColorFilter(color);
    }

    public void setIconTintRes(int resId) {
        iconView.setColorFilter(ContextCompat.getColor(getContext(), resId));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        iconView.setEnabled(enabled);
        titleView.setEnabled(enabled);
    }
}
