package de.weldetia.stashcat.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class AbstractMenuBinding extends ViewDataBinding {
    /**
     * Included file-icon layouts are registered as contained bindings in the constructor.
     */
    public final AbstractFileIconBinding titleRow;

    public final ImageView iconView;

    public final LinearLayout menuRowOne;

    public final LinearLayout menuRowTwo;

    public final LinearLayout menuRowThree;

    public final AbstractFileIconBinding actionRowOne;

    public final AbstractFileIconBinding actionRowTwo;

    public final AbstractFileIconBinding actionRowThree;

    public final AbstractFileIconBinding actionRowFour;

    public final AbstractFileIconBinding actionRowFive;

    public final AbstractFileIconBinding actionRowSix;

    public final AbstractFileIconBinding actionRowSeven;

    public final ProgressBar progressBar;

    public final TextView titleText;

    public final TextView subtitleText;

    protected AbstractMenuBinding(DataBindingComponent bindingComponent, View view, int localFieldCount,
                                  AbstractFileIconBinding titleRow, ImageView iconView, LinearLayout menuRowOne,
                                  LinearLayout menuRowTwo, LinearLayout menuRowThree, AbstractFileIconBinding actionRowOne,
                                  AbstractFileIconBinding actionRowTwo, AbstractFileIconBinding actionRowThree,
                                  AbstractFileIconBinding actionRowFour, AbstractFileIconBinding actionRowFive,
                                  AbstractFileIconBinding actionRowSix, AbstractFileIconBinding actionRowSeven, ProgressBar progressBar,
                                  TextView titleText, TextView subtitleText) {
        // The super call must come first; each included row is then registered right after its
        // field is set.
        super(bindingComponent, view, localFieldCount);
        this.titleRow = titleRow;
        // Registering the title row makes it a child binding of this layout.
        setContainedBinding(this.titleRow);
        this.iconView = iconView;
        this.menuRowOne = menuRowOne;
        this.menuRowTwo = menuRowTwo;
        this.menuRowThree = menuRowThree;
        this.actionRowOne = actionRowOne;
        // All seven action rows are registered the same way.
        setContainedBinding(this.actionRowOne);
        this.actionRowTwo = actionRowTwo;
        setContainedBinding(this.actionRowTwo);
        this.actionRowThree = actionRowThree;
        setContainedBinding(this.actionRowThree);
        this.actionRowFour = actionRowFour;
        setContainedBinding(this.actionRowFour);
        this.actionRowFive = actionRowFive;
        setContainedBinding(this.actionRowFive);
        this.actionRowSix = actionRowSix;
        setContainedBinding(this.actionRowSix);
        this.actionRowSeven = actionRowSeven;
        setContainedBinding(this.actionRowSeven);
        this.progressBar = progressBar;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

}
