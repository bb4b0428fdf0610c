/*
 * Builds a settings row in code: a title, a subtext below it and a SwitchCompat at the end, placed
 * with ConstraintLayout constraints. Each constructor creates the child views through initViews,
 * which styles them from the SubtextSwitch attributes before adding them. Checked state, listener
 * and enabled state are delegated to the switch, and touches on the whole row are forwarded to it.
 */
package de.weldetia.stashcat.customs.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.files.ViewUtils;

public class SubtextSwitch extends ConstraintLayout {
    private SwitchCompat switchView;
    private TypedArray attributes;
    private TextView titleView;
    private TextView subTextView;
    private TypedArray platformAttributes;

    public SubtextSwitch(Context context) {
        super(context);
        initViews(context);
    }

    public SubtextSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        platformAttributes = context.obtainStyledAttributes(attrs, new int[]{
                android.R.attr.background,
                android.R.attr.text
        });
        // applyAttributes reads attributes later; with the one-argument constructor it stays null.
        attributes = context.obtainStyledAttributes(attrs, R.styleable.SubtextSwitch, 0, 0);
        initViews(context);
    }

    public SubtextSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        platformAttributes = context.obtainStyledAttributes(attrs, new int[]{
                android.R.attr.background,
                android.R.attr.text
        }, defStyleAttr, 0);
        attributes = context.obtainStyledAttributes(attrs, R.styleable.SubtextSwitch, defStyleAttr, 0);
        initViews(context);
    }

    protected void initViews(Context context) {
        titleView = new TextView(context);
        subTextView = new TextView(context);
        switchView = new SwitchCompat(context);
        // All three ids are generated before any LayoutParams are built, since endToStart and
        // topToBottom store the id values when assigned.
        titleView.setId(View.generateViewId());
        subTextView.setId(View.generateViewId());
        switchView.setId(View.generateViewId());


        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // constrainedWidth makes the wrap-content title respect its end constraint, so a long
        // title wraps before the switch; horizontalBias 0 keeps it at the start.
        titleLp.constrainedWidth = true;
        titleLp.startToStart = getId();
        titleLp.topToTop = getId();
        titleLp.endToStart = switchView.getId();
        titleLp.horizontalBias = 0.0f;
        titleView.setLayoutParams(titleLp);

        LayoutParams subLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        subLp.constrainedWidth = true;
        subLp.startToStart = getId();
        // The subtext sits 5 dp below the title and uses the same start, end and bias rules.
        subLp.topToBottom = titleView.getId();
        subLp.bottomToBottom = getId();
        subLp.topMargin = ViewUtils.dpToPx(5);
        subLp.endToStart = switchView.getId();
        subLp.horizontalBias = 0.0f;
        subTextView.setLayoutParams(subLp);

        LayoutParams switchViewLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Top and bottom constraints center the switch vertically at the end of the row.
        switchViewLp.topToTop = getId();
        switchViewLp.bottomToBottom = getId();
        switchViewLp.endToEnd = getId();
        switchView.setLayoutParams(switchViewLp);

        // Attributes are applied before the views are added, so text, sizes and colors are set
        // when the views join the layout.
        applyAttributes(context);

        addView(titleView);
        addView(subTextView);
        addView(switchView);

        // Touches anywhere on the row are forwarded to the switch
        setOnTouchListener((v, event) -> switchView.onTouchEvent(event));
    }

    protected void applyAttributes(Context context) {
        // With no styled attributes, the texts keep TextView defaults; the 14 sp and 12 sp
        // fallbacks below apply only when attributes exist.
        if (attributes == null) { return; }
        // Index 3 holds the title and index 0 the subtext; sizes come from 5 and 2, and colors
        // from 4 and 1.
        setText(attributes.getString(3));
        setSubText(attributes.getString(0));
        // -1 marks a missing attribute; dimension values are in pixels and are passed to
        // setTextSize as pixels.
        float textSize = attributes.getDimension(5, -1);
        if (textSize != -1) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        float subTextSize = attributes.getDimension(2, -1);
        if (subTextSize != -1) {
            subTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTextSize);
        } else {
            subTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }

        // Colors fall back to the app's black and darkGray when the attribute is absent.
        int textColor = attributes.getColor(4, getResources().getColor(R.color.black));
        titleView.setTextColor(textColor);

        int subTextColor = attributes.getColor(1, getResources().getColor(R.color.darkGray));
        subTextView.setTextColor(subTextColor);
    }

    /**
     * isChecked and setChecked read and write the inner switch; this layout keeps no state of its
     * own.
     */
    public boolean isChecked() { return switchView.isChecked(); }

    public void setChecked(boolean newState) { switchView.setChecked(newState); }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // Only the switch gets the listener, so it fires for changes made through setChecked as
        // well as by touch.
        switchView.setOnCheckedChangeListener(listener);
    }

    public void setText(String text) { titleView.setText(text); }

    public void setText(int text) { titleView.setText(text); }

    public void setText(StringBuilder text) { titleView.setText(text); }

    public void setSubText(String subtext) { subTextView.setText(subtext); }

    public void setSubText(int subtext) { subTextView.setText(subtext); }

    public void setSubText(StringBuilder subtext) { subTextView.setText(subtext); }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabled state is copied to each child view as well as to the row itself.
        switchView.setEnabled(enabled);
        titleView.setEnabled(enabled);
        subTextView.setEnabled(enabled);
    }
}
