package de.weldetia.stashcat.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.weldetia.stashcat.model.MessageItemModel;

/**
 * A generic layout with information icons, title and sub title.
 *
 * It is inherited by the class {@link ItemImageBinding}.
 */
public abstract class AbstractItemImageBinding extends ViewDataBinding {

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
	protected AbstractItemImageBinding(DataBindingComponent bindingComponent, View view, int localFieldCount,
									   ImageView iconPrimary, ImageView iconSecondary, ImageView iconTertiary, ImageView iconQuaternary,
									   TextView titleText, TextView subtitleText, ConstraintLayout rootLayout) {
		// Only assigns fields; no binding is registered because this layout includes nothing.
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
	 * Subclasses have to store the item and schedule a rebind; ChatMessageBinding calls this with
	 * the message item.
	 */
	public abstract void setItem(MessageItemModel Item);

}
