/*
 * Binds a MessageItemModel to a chat message row and drives a nested status layout binding.
 * setItem stores the model, sets bit 2 and requests a rebind; invalidateAll sets bit 4 and also
 * invalidates the nested binding. When either bit is set, executeBindings reads text, visibility,
 * background and selection from the model and passes the same model to the nested binding. It then
 * runs the nested binding's pending work on every pass.
 */
package de.weldetia.stashcat.databinding;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.emoji.widget.EmojiAppCompatTextView;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.customs.views.ImFlexboxLayout;
import de.weldetia.stashcat.model.MessageItemModel;

/**
 * Layout class for the chat message.
 */
public class ChatMessageBinding extends AbstractChatMessageBinding {

	private static final ViewDataBinding.IncludedLayouts INCLUDES;
	private static final SparseIntArray VIEW_IDS;
	private long dirtyFlags = -1L;

	static {
		// There are ten binding slots; the included status layout sits inside the view in slot 4,
		// and its binding is stored in slot 6.
		INCLUDES = new ViewDataBinding.IncludedLayouts(10);
		INCLUDES.setIncludes(4,
				new String[]{"chat_message_status_layout_output"},
				new int[]{6},
				new int[]{R.layout.chat_message_status_layout_output});
		// These three ids fill slots 7, 8 and 9, which the constructor casts to the date chip
		// spacer, the guideline and the barrier.
		VIEW_IDS = new SparseIntArray();
		VIEW_IDS.put(R.id.spacer_date_chip, 7);
		VIEW_IDS.put(R.id.guideline3, 8);
		VIEW_IDS.put(R.id.spacer_barrier, 9);
	}

	public ChatMessageBinding(DataBindingComponent bindingComponent, View view) {
		this(bindingComponent,
				view,
				ViewDataBinding.mapBindings(bindingComponent,
						view,
						10,
						INCLUDES,
						VIEW_IDS));
	}

	private ChatMessageBinding(DataBindingComponent bindingComponent,
							   View view,
							   Object[] bindings) {
		// The slot indices must match the INCLUDES and VIEW_IDS tables above; slot 0 is the root
		// layout.
		super(bindingComponent,
				view,
				1,
				(TextView)bindings[1],
				(Group)bindings[2],
				(Guideline)bindings[8],
				(Barrier)bindings[9],
				(Space)bindings[7],
				(Space)bindings[3],
				(EmojiAppCompatTextView)bindings[5],
				(ConstraintLayout)bindings[0],
				(ImFlexboxLayout)bindings[4],
				(AbstractItemImageAltBinding)bindings[6]);
		// Clears the tags on the views in slots 0 to 5; the views in slots 7 to 9 and the nested
		// binding are left alone.
		this.dateText.setTag(null);
		this.dateGroup.setTag(null);
		this.spacerBarrier.setTag(null);
		this.contentText.setTag(null);
		this.rootLayout.setTag(null);
		this.flexboxLayout.setTag(null);
		setRootTag(view);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Bit 4 marks a full rebind and falls within mask 6 in executeBindings, so the next
			// pass rereads the model even if setItem was never called.
			dirtyFlags = 4L;
		}
		// The nested binding is invalidated as well, so its pending state is rebuilt together with
		// this row.
		this.statusLayoutBinding.invalidateAll();
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (dirtyFlags != 0) {
				return true;
			}
		}
		// There is still work pending if the nested binding has bindings of its own, even when
		// this binding's flags are zero.
		if (this.statusLayoutBinding.hasPendingBindings()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		boolean variableSet = true;
		// Only variable id 11 is handled and any other id returns false; a value that is not a
		// MessageItemModel fails the cast with a ClassCastException.
		if (11 == variableId) {
			setItem((MessageItemModel) variable);
		} else
			variableSet = false;
		return variableSet;
	}

	public void setItem(MessageItemModel Item) {
		this.item = Item;
		synchronized (this) {
			// OR keeps a bit 4 already set by invalidateAll instead of overwriting it.
			dirtyFlags |= 2L;
		}
		notifyPropertyChanged(11);
		super.requestRebind();
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags;
		synchronized (this) {
			// The flags are copied and cleared under the lock, so a setItem that arrives during
			// this pass sets bits for the next pass instead of being lost.
			dirtyFlags = this.dirtyFlags;
			this.dirtyFlags = 0;
		}
		int dateGroupVisibility = 0;
		MessageItemModel item = this.item;
		Drawable flexboxLayoutBackground = null;
		boolean flexboxLayoutSelected = false;
		int spacerBarrierVisibility = 0;
		String dateTextString = null;
		SpannableStringBuilder contentTextTextFormatedText = null;
		// Mask 6 is bit 2 (setItem) plus bit 4 (invalidateAll); for example, after only setItem
		// the flags are 2, and 2 & 6 = 2, so the views update.
		long itemDirtyFlags = dirtyFlags & 6;
		if (itemDirtyFlags != 0) {
			// With a null item the defaults are kept: visibilities 0, no text, no background, not
			// selected, and the nested binding receives null.
			if (item != null) {
				flexboxLayoutBackground = item.getOutgoingBackground(this.getRoot().getContext());
				spacerBarrierVisibility = item.getAttachmentVisibility();
				flexboxLayoutSelected = item.isShowAvatar();
				dateTextString = item.getSentTime(this.getRoot().getContext());
				dateGroupVisibility = item.getIncomingVisibility();
				contentTextTextFormatedText = item.formatText(this.getRoot().getContext(), this.contentText);
			}
		}
		if (itemDirtyFlags != 0) {
			TextViewBindingAdapter.setText(this.dateText, dateTextString);
			this.dateGroup.setVisibility(dateGroupVisibility);
			this.spacerBarrier.setVisibility(spacerBarrierVisibility);
			TextViewBindingAdapter.setText(this.contentText, contentTextTextFormatedText);
			ViewBindingAdapter.setBackground(this.flexboxLayout, flexboxLayoutBackground);
			this.flexboxLayout.setSelected(flexboxLayoutSelected);
			this.statusLayoutBinding.setItem(item);
		}
		// This runs on every pass, even when no bit was set, so the nested binding's pending work
		// is flushed here.
		ViewDataBinding.executeBindingsOn(this.statusLayoutBinding);
	}

}
