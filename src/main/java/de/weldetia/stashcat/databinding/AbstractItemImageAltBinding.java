package de.weldetia.stashcat.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.weldetia.stashcat.model.MessageItemModel;

/**
 *
 * A generic layout with information icons, title and sub title.
 * It is inherited by the class {@link ItemImageAltBinding}.
 */
public abstract class AbstractItemImageAltBinding extends ViewDataBinding {

	/** The view of primary icon. */
	public final ImageView iconPrimary;

	/** The view of first information icon. */
	public final ImageView iconSecondary;

	/** The view of second information icon. */
	public final ImageView iconTertiary;

	/** The view of third information icon. */
	public final ImageView iconQuaternary;

	/** The view of the title of the layout. */
	public final TextView titleText;

	/** The view of the sub title of the layout. */
	public final TextView subtitleText;

	/** The root view of the layout. */
	public final ConstraintLayout rootLayout;

	/** The {@link MessageItemModel} to display in this layout.*/
	protected MessageItemModel item;

	/**
	 * Constructor of the item image layout.
	 *
	 * @param bindingComponent
	 * 		The {@link DataBindingComponent} used for this binding.
	 * @param view
	 * 		The root view of this layout.
	 * @param localFieldCount
	 * 		The number of observed local fields.
	 * @param iconPrimary
	 * 		The view of the primary icon.
	 * @param iconSecondary
	 * 		The view of the first information icon.
	 * @param iconTertiary
	 * 		The view of the second information icon.
	 * @param iconQuaternary
	 * 		The view of the third information icon.
	 * @param titleText
	 * 		The text view of the title.
	 * @param subtitleText
	 * 		The text view of the sub title.
	 * @param rootLayout
	 * 		The root view of the layout.
	 */
	protected AbstractItemImageAltBinding(DataBindingComponent bindingComponent, View view, int localFieldCount,
										  ImageView iconPrimary, ImageView iconSecondary, ImageView iconTertiary, ImageView iconQuaternary,
										  TextView titleText, TextView subtitleText, ConstraintLayout rootLayout) {
		// Only assigns fields; the included status layout is built from this type.
		super(bindingComponent, view, localFieldCount);
		this.iconPrimary = iconPrimary;
		this.iconSecondary = iconSecondary;
		this.iconTertiary = iconTertiary;
		this.iconQuaternary = iconQuaternary;
		this.titleText = titleText;
		this.subtitleText = subtitleText;
		this.rootLayout = rootLayout;
	}

	/**
	 * ChatMessageBinding calls this on each item change so the status row shows the same message.
	 */
	public abstract void setItem(MessageItemModel Item);

}
