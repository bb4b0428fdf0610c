package de.weldetia.stashcat.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * This class implements the view of the chip with the corresponding day.
 * It is inherited by the class {@link DateChipBinding}.
 */
public abstract class AbstractDateChipBinding extends ViewDataBinding {
    /** The view of the text of the chip. */
    public final TextView chipText;

    /** The view of the content text. */
    public final TextView contentText;

    /**
     * Constructor of the date chip layout.
     *
     * @param bindingComponent
     * 		The {@link DataBindingComponent} used for this binding.
     * @param view
     * 		The root view of this layout.
     * @param localFieldCount
     * 		The number of observed local fields.
     * @param chipText
     * 		The text view for the chip.
     * @param contentText
     * 		The text view of the content.
     */
    protected AbstractDateChipBinding(DataBindingComponent bindingComponent, View view, int localFieldCount,
                                      TextView chipText, TextView contentText) {
        // The views come from the subclass's mapped slots; this class only keeps them.
        super(bindingComponent, view, localFieldCount);
        this.chipText = chipText;
        this.contentText = contentText;
    }

}
