package de.weldetia.stashcat.databinding;

import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.emoji.widget.EmojiAppCompatTextView;

import de.weldetia.stashcat.customs.views.ImFlexboxLayout;
import de.weldetia.stashcat.model.MessageItemModel;

/**
 * Abstract base class for the chat message layout.
 */
public abstract class AbstractChatMessageBinding extends ViewDataBinding {
	/** The view of the chip with the corresponding day. */
	public final TextView dateText;

	/**
	 * Shown or hidden as one unit; executeBindings sets its visibility from the item, so the date
	 * chip views follow together.
	 */
	public final Group dateGroup;

	public final Guideline guideline;

	/**
	 * Taken from slot 9 of the mapped bindings, an id-only view with no tag to clear.
	 */
	public final Barrier barrier;

	public final Space spacerDateChip;

	/**
	 * Its visibility is the one spacer value bound from the item; the other spacer is only located
	 * by id.
	 */
	public final Space spacerBarrier;

	/** The view of the text of the chat message. */
	public final EmojiAppCompatTextView contentText;

	/** The root view of the chat message. */
	public final ConstraintLayout rootLayout;

	/**
	 * Holds the message bubble; its background and selected state both come from the item.
	 */
	public final ImFlexboxLayout flexboxLayout;

	/**
	 * Null until setItem runs; a null item makes every bound value fall back to its default.
	 */
	protected MessageItemModel item;

	/**
	 * Constructor of the base layout of the chat message
	 *
	 * @param bindingComponent
	 * 		The {@link DataBindingComponent} used for this binding.
	 * @param view
	 * 		The root view of this layout.
	 * @param localFieldCount
	 * 		The number of observed local fields.
	 * @param dateText
	 * 		The text view for the date.
	 * @param dateGroup
	 * 		The group for the date.
	 * @param guideline
	 * 		The guideline of the layout.
	 * @param barrier
	 * 		The view of the barrier.
	 * @param spacerDateChip
	 * 		The space between the date and the message.
	 * @param spacerBarrier
	 * 		The spacer whose visibility is bound to the item.
	 * @param contentText
	 * 		The text view to display the content of the message.
	 * @param rootLayout
	 * 		The root view of the layout.
	 * @param flexboxLayout
	 * 		The flexbox layout of the chat message.
	 * @param statusLayoutBinding
	 * 		The binding of the included status layout.
	 */
	protected AbstractChatMessageBinding(DataBindingComponent bindingComponent, View view, int localFieldCount,
										 TextView dateText, Group dateGroup, Guideline guideline, Barrier barrier, Space spacerDateChip,
										 Space spacerBarrier, EmojiAppCompatTextView contentText, ConstraintLayout rootLayout,
										 ImFlexboxLayout flexboxLayout, AbstractItemImageAltBinding statusLayoutBinding) {
		// The super call must come first, so the fields are assigned only after the base binding
		// exists.
		super(bindingComponent, view, localFieldCount);
		this.dateText = dateText;
		this.dateGroup = dateGroup;
		this.guideline = guideline;
		this.barrier = barrier;
		this.spacerDateChip = spacerDateChip;
		this.spacerBarrier = spacerBarrier;
		this.contentText = contentText;
		this.rootLayout = rootLayout;
		this.flexboxLayout = flexboxLayout;
		this.statusLayoutBinding = statusLayoutBinding;
		// Registering the included binding lets the base class treat it as part of this layout,
		// for example for lifecycle owner changes.
		setContainedBinding(this.statusLayoutBinding);
	}

	/** The binding of the included status layout. */
	public final AbstractItemImageAltBinding statusLayoutBinding;

}
