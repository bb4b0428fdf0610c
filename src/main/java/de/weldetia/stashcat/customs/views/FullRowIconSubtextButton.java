/*
 * Same row as FullRowIconButton with a second, smaller line: an icon at the start, a title and a
 * subtext stacked beside it, over the theme's selectableItemBackground. Constructors with an
 * AttributeSet read the FullRowIconSubtextButton styleable first; initViews then creates and
 * constrains the three children, applies the attributes and adds them. The subtext hides itself
 * whenever it is set to null or empty text, so a row without one shows only the title. Touches on
 * the row go to the icon.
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
import de.weldetia.stashcat.files.ViewUtils;

public class FullRowIconSubtextButton extends ConstraintLayout {

    private TextView titleView;
    private TextView subtextView;
    private ImageView iconView;

    /**
     * Set only by the constructors that take an AttributeSet; with the context-only constructor
     * they stay null and no attributes are applied.
     */
    private TypedArray defaultAttributes;
    private TypedArray styledAttributes;

    public FullRowIconSubtextButton(Context context) {
        super(context);

        initViews(context);
    }

    public FullRowIconSubtextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultAttributes = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.background,  android.R.attr.text });
        styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.FullRowIconSubtextButton, 0, 0);

        initViews(context);
    }

    public FullRowIconSubtextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        defaultAttributes = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.background,  android.R.attr.text }, defStyleAttr, 0);
        styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.FullRowIconSubtextButton, defStyleAttr, 0);

        initViews(context);
    }

    protected void initViews(Context context) {
        titleView = new TextView(context);
        subtextView = new TextView(context);
        iconView = new AppCompatImageView(context);

        titleView.setId(View.generateViewId());
        subtextView.setId(View.generateViewId());
        iconView.setId(View.generateViewId());

        ConstraintLayout.LayoutParams paramsTitle = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
                );

        paramsTitle.constrainedWidth = true;
        paramsTitle.endToEnd = this.getId();
        paramsTitle.topToTop = this.getId();
        // The title's bottom points at the subtext's top and the subtext's top at the title's
        // bottom, tying both into one vertical chain between the row's top and bottom.
        paramsTitle.bottomToTop = this.subtextView.getId();
        paramsTitle.startToEnd = this.iconView.getId();
        paramsTitle.horizontalBias = 0;
        paramsTitle.setMarginStart((int) getResources().getDimension(R.dimen.information_textView_margin));
        paramsTitle.setMarginEnd((int) getResources().getDimension(R.dimen.information_textView_margin_end));
        paramsTitle.verticalChainStyle = 2;

        titleView.setLayoutParams(paramsTitle);


        ConstraintLayout.LayoutParams paramsSubtext = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );

        paramsSubtext.constrainedWidth = true;
        paramsSubtext.endToEnd = this.getId();
        paramsSubtext.topToBottom = this.titleView.getId();
        paramsSubtext.bottomToBottom = this.getId();
        // Gap between title and subtext: 5 dp converted to pixels.
        paramsSubtext.topMargin = ViewUtils.dpToPx(5);
        paramsSubtext.startToEnd = this.iconView.getId();
        paramsSubtext.horizontalBias = 0;
        paramsSubtext.setMarginStart((int) getResources().getDimension(R.dimen.information_textView_margin));
        paramsSubtext.setMarginEnd((int) getResources().getDimension(R.dimen.information_textView_margin_end));

        subtextView.setLayoutParams(paramsSubtext);


        ConstraintLayout.LayoutParams paramsIcon = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );

        paramsIcon.topToTop = this.getId();
        paramsIcon.bottomToBottom = this.getId();
        paramsIcon.startToStart = this.getId();
        paramsIcon.setMarginStart((int) getResources().getDimension(R.dimen.information_icon_margin));

        iconView.setLayoutParams(paramsIcon);

        // Background from the theme attribute; id 0 when it is absent leaves the row without one.
        // Recycled at once since the value has been read.
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
        this.setBackgroundResource(typedArray.getResourceId(0, 0));
        typedArray.recycle();

        applyAttributes(context);

        this.addView(titleView);
        this.addView(subtextView);
        this.addView(iconView);

        // Whatever the icon's onTouchEvent returns is what the row reports; when true, the row's
        // own onTouchEvent, and so its click handling, is skipped for that event.
        this.setOnTouchListener((v, event) -> iconView.onTouchEvent(event));
    }

    protected void applyAttributes(Context context) {
        if (styledAttributes == null) {
            return;
        }

        // Positions in R.styleable.FullRowIconSubtextButton: 4 title text, 1 subtext, 0 icon, 6
        // title size, 3 subtext size, 5 title color, 2 subtext color, 7 icon tint; they must
        // follow the order of that array.
        setText(styledAttributes.getString(4));
        // Going through setSubText means a subtext missing from the XML leaves the line gone from
        // the start.
        setSubText(styledAttributes.getString(1));
        setIcon(styledAttributes.getDrawable(0));

        // Here -1 means unset and falls back to the general font size in pixels. A value that is
        // set is applied in pixels.
        float titleSize = styledAttributes.getDimension(6, -1f);

        if (titleSize != -1f) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size_general));
        }

        // Same -1 marker as the title: an unset subtext size uses font_size_subtext in pixels.
        float subtextSize = styledAttributes.getDimension(3, -1f);

        if (subtextSize != -1f) {
            subtextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtextSize);
        } else {
            subtextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size_subtext));
        }

        // Unset colors fall back to row_button for the title and to background_link_share for
        // subtext and icon.
        int titleColor = styledAttributes.getColor(5, getResources().getColor(R.color.row_button));
        titleView.setTextColor(titleColor);

        int subTextColor = styledAttributes.getColor(2, getResources().getColor(R.color.background_link_share));
        subtextView.setTextColor(subTextColor);

        int iconColor = styledAttributes.getColor(7, getResources().getColor(R.color.background_link_share));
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

    /**
     * A null or empty subtext hides the view, and any other text shows it again.
     */
    public void setSubText(String subText) {
        subtextView.setText(subText);
        if (subText == null || subText.isEmpty()) {
            subtextView.setVisibility(View.GONE);
        } else {
            subtextView.setVisibility(View.VISIBLE);
        }
    }

    public void setSubText(int stringId) {
        // Loads the string and goes through the String overload so the same show and hide rule
        // applies.
        setSubText(getResources().getString(stringId));
    }

    /**
     * Mirrors the String overload for a StringBuilder: null or empty hides the line.
     */
    public void setSubText(StringBuilder buildText) {
        subtextView.setText(buildText);
        if (buildText == null || buildText.length() == 0) {
            subtextView.setVisibility(View.GONE);
        } else {
            subtextView.setVisibility(View.VISIBLE);
        }
    }

    public void setIcon(Drawable src) {
        iconView.setImageDrawable(src);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setIconTint(int color) {
        // Uses the ImageView default color filter mode, replacing any earlier tint.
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
        subtextView.setEnabled(enabled);
    }
}
