/*
 * Holds the views of a menu layout: an icon, three row containers, a progress bar, title and
 * subtitle texts, and eight nested row bindings of the same file-icon binding type. The generated
 * subclass builds the nested bindings and passes them in. The constructor stores each one and
 * registers it with setContainedBinding, so it is treated as part of this binding. Every field is
 * final and assigned once, so callers read them only after construction.
 */
package de.weldetia.stashcat.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class AbstractMenuBinding extends ViewDataBinding {
    public final AbstractFileIconBinding rowServerSettings;

    public final ImageView iconView;

    public final LinearLayout menuRowOne;

    public final LinearLayout menuRowTwo;

    public final LinearLayout menuRowThree;

    public final AbstractFileIconBinding rowLicences;

    public final AbstractFileIconBinding rowLogExport;

    public final AbstractFileIconBinding rowEmail;

    public final AbstractFileIconBinding rowPhone;

    public final AbstractFileIconBinding rowTermsOfUse;

    public final AbstractFileIconBinding rowPrivacy;

    public final AbstractFileIconBinding rowWebsite;

    public final ProgressBar progressBar;

    public final TextView titleText;

    public final TextView subtitleText;

    /**
     * The parameter names do not match the field names. titleRow becomes rowServerSettings, and
     * actionRowOne to actionRowSeven become, in order, rowLicences, rowLogExport, rowEmail,
     * rowPhone, rowTermsOfUse, rowPrivacy and rowWebsite, so a subclass must pass the row bindings
     * in exactly this order.
     */
    protected AbstractMenuBinding(DataBindingComponent bindingComponent, View view, int localFieldCount,
                                  AbstractFileIconBinding titleRow, ImageView iconView, LinearLayout menuRowOne,
                                  LinearLayout menuRowTwo, LinearLayout menuRowThree, AbstractFileIconBinding actionRowOne,
                                  AbstractFileIconBinding actionRowTwo, AbstractFileIconBinding actionRowThree,
                                  AbstractFileIconBinding actionRowFour, AbstractFileIconBinding actionRowFive,
                                  AbstractFileIconBinding actionRowSix, AbstractFileIconBinding actionRowSeven, ProgressBar progressBar,
                                  TextView titleText, TextView subtitleText) {
        super(bindingComponent, view, localFieldCount);
        this.rowServerSettings = titleRow;
        // Each nested binding is registered right after its field is assigned; setContainedBinding
        // is passed the field, not the parameter, so the assignment must come first.
        setContainedBinding(this.rowServerSettings);
        this.iconView = iconView;
        this.menuRowOne = menuRowOne;
        this.menuRowTwo = menuRowTwo;
        this.menuRowThree = menuRowThree;
        this.rowLicences = actionRowOne;
        setContainedBinding(this.rowLicences);
        this.rowLogExport = actionRowTwo;
        setContainedBinding(this.rowLogExport);
        this.rowEmail = actionRowThree;
        setContainedBinding(this.rowEmail);
        this.rowPhone = actionRowFour;
        setContainedBinding(this.rowPhone);
        this.rowTermsOfUse = actionRowFive;
        setContainedBinding(this.rowTermsOfUse);
        this.rowPrivacy = actionRowSix;
        setContainedBinding(this.rowPrivacy);
        this.rowWebsite = actionRowSeven;
        setContainedBinding(this.rowWebsite);
        this.progressBar = progressBar;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

}
