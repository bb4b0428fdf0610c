/*
 * Binds a ChatInfoFragment.ChatInfoUiModel to the chat details screen. The constructor maps the
 * inflated layout into a 26-slot array, passes the typed views to ChatInfoBindingBase and
 * schedules a first pass. setModel, reached directly or through setVariable, stores the model,
 * sets bit 1 in mDirtyFlags and requests a rebind, while invalidateAll sets the flags to 2.
 * executeBindings later takes a snapshot of those flags and clears them under the object lock. It
 * then reads each value from the model once and writes visibilities, texts, enabled states, the
 * icon and the tooltip to the views, but only when bit 1 or bit 2 was set.
 */
package de.weldetia.stashcat.databinding;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ms_square.etsyblur.BlurringView;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.channel.details.ChatInfoFragment;
import de.weldetia.stashcat.customs.RoundedImageView;
import de.weldetia.stashcat.customs.views.FullRowIconButton;
import de.weldetia.stashcat.customs.views.FullRowIconSubtextButton;

public class ChatInfoBinding extends ChatInfoBindingBase {

    /**
     * The layout includes no other binding layouts, so mapBindings works from the ID table below
     * alone.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view IDs to slot indexes in the bindings array for views that have an ID but no binding
     * expression; these take slots 15 to 25.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.scrollView, 15);
        sViewsWithIds.put(R.id.container, 16);
        sViewsWithIds.put(R.id.vg_header, 17);
        sViewsWithIds.put(R.id.ivNameBackground, 18);
        sViewsWithIds.put(R.id.blurring_view, 19);
        sViewsWithIds.put(R.id.ivLogo, 20);
        sViewsWithIds.put(R.id.buttonContainer, 21);
        sViewsWithIds.put(R.id.ll_search, 22);
        sViewsWithIds.put(R.id.ll_delete_channel, 23);
        sViewsWithIds.put(R.id.vg_members, 24);
        sViewsWithIds.put(R.id.recycler_view, 25);
    }
    @NonNull
    private final FrameLayout rootFrame;
    /**
     * Value 1 marks a new model and value 2 a full invalidation, and mask 3 tests for either. The
     * field starts at -1, but the constructor's invalidateAll overwrites it with 2 before any pass
     * runs.
     */
    private long mDirtyFlags = -1L;

    public ChatInfoBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Size 26 covers slots 0 to 25: the root frame at 0, the bound views at 1 to 14 and the
        // ID-only views at 15 to 25.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26,
                                       sIncludes, sViewsWithIds));
    }

    private ChatInfoBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 observable fields, so edits inside the model object are not tracked and the
        // screen refreshes only after setModel or invalidateAll. Each cast must match the view
        // type inflated at that slot, or construction throws ClassCastException.
        super(bindingComponent, root, 0
                , (FrameLayout) bindings[1]
                , (BlurringView) bindings[19]
                , (LinearLayout) bindings[21]
                , (ConstraintLayout) bindings[16]
                , (ImageView) bindings[2]
                , (RoundedImageView) bindings[20]
                , (ImageView) bindings[18]
                , (ImageView) bindings[4]
                , (FullRowIconSubtextButton) bindings[13]
                , (FullRowIconButton) bindings[12]
                , (FullRowIconSubtextButton) bindings[10]
                , (LinearLayout) bindings[8]
                , (LinearLayout) bindings[11]
                , (FullRowIconButton) bindings[23]
                , (FullRowIconButton) bindings[14]
                , (FullRowIconButton) bindings[9]
                , (FullRowIconButton) bindings[6]
                , (FullRowIconSubtextButton) bindings[7]
                , (FullRowIconButton) bindings[22]
                , (FullRowIconButton) bindings[5]
                , (RecyclerView) bindings[25]
                , (NestedScrollView) bindings[15]
                , (TextView) bindings[3]
                , (ConstraintLayout) bindings[17]
                , (LinearLayout) bindings[24]
        );
        // Each view in slots 0 to 14 has the tag that identified it during mapping cleared here.
        this.contentFrame.setTag(null);
        this.ivChatIcon.setTag(null);
        this.ivStatusBadge.setTag(null);
        this.buttonFirstSubtext.setTag(null);
        this.buttonFirst.setTag(null);
        this.buttonSecondSubtext.setTag(null);
        this.layoutSection1.setTag(null);
        this.layoutSection2.setTag(null);
        this.buttonAction2.setTag(null);
        this.buttonAction3.setTag(null);
        this.buttonAction4.setTag(null);
        this.buttonSubtextAction.setTag(null);
        this.conversationOnlyButton.setTag(null);
        // The root frame sits in slot 0 and is held by this class rather than by the base class.
        this.rootFrame = (FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        this.tvTitle.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // Sets the flags to 2 so that the first executeBindings applies the current model, which
        // is null until setModel is called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so a pending bit 1 is replaced; both values pass mask 3, so
            // the next pass still applies every view.
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero flag, including the initial 2, means executeBindings has not run since
            // the last change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // 16 is the binding variable id of the model
        if (16 == variableId) {
            setModel((ChatInfoFragment.ChatInfoUiModel) variable);
        } else {
            // Any id other than 16 returns false and leaves the binding unchanged, telling the
            // caller this layout has no such variable.
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Null is accepted: the next pass then uses visibility 0 (View.VISIBLE) for all views, null
     * texts, disabled subtext buttons, the not-muted label and the lock drawable.
     */
    public void setModel(ChatInfoFragment.ChatInfoUiModel chatInfoUiModel) {
        this.chatInfoUiModel = chatInfoUiModel;
        synchronized (this) {
            // ORs bit 1 under the same lock that executeBindings uses, so a model set while a pass
            // is running marks the following pass.
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The snapshot and the clear happen together under the lock. For example, flags 3 are
            // read and cleared to 0, and a setModel arriving afterwards leaves 1, which earns its
            // own pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        // The model is read once after the snapshot; a null model takes the default branch below.
        ChatInfoFragment.ChatInfoUiModel model = chatInfoUiModel;
        long modelChanged = dirtyFlags & 3L;
        boolean iconMissing = false;
        int firstSubtextButtonVisibility;
        Drawable modelIcon;
        String muteSubText;
        String muteButtonText;
        int conversationOnlyVisibility;
        int section1Visibility;
        int action3Visibility;
        String tooltipText;
        boolean firstSubtextButtonEnabled;
        int contentFrameVisibility;
        String firstSubtextButtonSubText;
        int action2Visibility;
        int section2Visibility;
        String chatTitle;
        boolean secondSubtextButtonEnabled;
        int firstButtonVisibility;
        String secondSubtextButtonSubText;
        int secondSubtextButtonVisibility;
        int action4Visibility;
        int secondaryIconVisibility;
        // Zero when neither bit 1 nor bit 2 is set. The else branch then only gives the locals
        // values to satisfy definite assignment, and no view is touched.
        if (modelChanged != 0L) {
            boolean muted;
            if (model != null) {
                muted = model.isMuted();
                conversationOnlyVisibility = model.conversationOnlyVisibility();
                section1Visibility = model.channelOnlyVisibility();
                firstSubtextButtonVisibility = model.nonCompanyChannelVisibility();
                action3Visibility = model.leaveVisibility();
                tooltipText = model.getEncryptionLabel();
                firstSubtextButtonEnabled = model.isFeatureEnabled();
                contentFrameVisibility = model.hiddenVisibility();
                modelIcon = model.getKeyIcon();
                firstSubtextButtonSubText = model.getWriteAccessLabel();
                action2Visibility = model.ownerVisibility();
                section2Visibility = model.channelMenuVisibility();
                chatTitle = model.getChatName();
                secondSubtextButtonEnabled = model.isFeatureEnabledForInvite();
                firstButtonVisibility = model.passwordVisibility();
                secondSubtextButtonSubText = model.getInviteAccessLabel();
                secondSubtextButtonVisibility = model.companyChannelVisibility();
                action4Visibility = model.conversationHiddenVisibility();
                secondaryIconVisibility = model.managerVisibility();
                muteSubText = model.getMuteLabel();
            } else {
                muteSubText = null;
                muted = false;
                conversationOnlyVisibility = 0;
                section1Visibility = 0;
                firstSubtextButtonVisibility = 0;
                action3Visibility = 0;
                tooltipText = null;
                firstSubtextButtonEnabled = false;
                contentFrameVisibility = 0;
                modelIcon = null;
                firstSubtextButtonSubText = null;
                action2Visibility = 0;
                section2Visibility = 0;
                chatTitle = null;
                secondSubtextButtonEnabled = false;
                firstButtonVisibility = 0;
                secondSubtextButtonSubText = null;
                secondSubtextButtonVisibility = 0;
                action4Visibility = 0;
                secondaryIconVisibility = 0;
            }
            // record which branch was taken
            if (modelChanged != 0L) {
                if (muted) {
                    dirtyFlags |= 8L;
                } else {
                    dirtyFlags |= 4L;
                }
            }
            // The button's own Resources resolve the label: bn_mute_on when muted, bn_mute_off
            // otherwise. A null model counts as not muted.
            Resources resources;
            int textId;
            if (muted) {
                resources = buttonSubtextAction.getResources();
                textId = R.string.bn_mute_on;
            } else {
                resources = buttonSubtextAction.getResources();
                textId = R.string.bn_mute_off;
            }
            muteButtonText = resources.getString(textId);
            // A null model also leaves modelIcon null, so it ends with the lock drawable as well.
            if (modelIcon == null) {
                iconMissing = true;
            }
            // Bits 0x10 and 0x20 go into the local snapshot only; the view writes below test mask
            // 3 alone.
            if ((dirtyFlags & 3L) != 0L) {
                if (iconMissing) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }
        } else {
            firstSubtextButtonSubText = null;
            secondSubtextButtonSubText = null;
            firstSubtextButtonEnabled = false;
            firstButtonVisibility = 0;
            contentFrameVisibility = 0;
            secondSubtextButtonVisibility = 0;
            secondaryIconVisibility = 0;
            firstSubtextButtonVisibility = 0;
            modelIcon = null;
            conversationOnlyVisibility = 0;
            muteButtonText = null;
            action3Visibility = 0;
            action2Visibility = 0;
            chatTitle = null;
            section2Visibility = 0;
            action4Visibility = 0;
            section1Visibility = 0;
            secondSubtextButtonEnabled = false;
            muteSubText = null;
            tooltipText = null;
        }
        // Recomputed from the local flags; the bits 4 to 0x20 added above lie outside mask 3 and
        // do not change this value.
        long changed = dirtyFlags & 3L;
        // without an icon of its own the chat shows a lock
        Drawable chatIcon = changed != 0L
                ? iconMissing ? getDrawableFromResource(ivChatIcon, R.drawable.ic_lock) : modelIcon : null;
        // All views are written in one block, so any pass with bit 1 or bit 2 set refreshes every
        // binding, even if only one model value differs.
        if (changed != 0L) {
            contentFrame.setVisibility(contentFrameVisibility);
            // chatIcon is null only when changed is 0, and then this block is skipped, so the view
            // receives either the model's key icon or the lock.
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(ivChatIcon, chatIcon);
            ivStatusBadge.setVisibility(secondaryIconVisibility);
            buttonFirstSubtext.setSubText(firstSubtextButtonSubText);
            buttonFirstSubtext.setVisibility(firstSubtextButtonVisibility);
            // isFeatureEnabled and isFeatureEnabledForInvite set the enabled state of the two
            // subtext buttons, and both are false for a null model.
            buttonFirstSubtext.setEnabled(firstSubtextButtonEnabled);
            buttonFirst.setVisibility(firstButtonVisibility);
            buttonSecondSubtext.setSubText(secondSubtextButtonSubText);
            buttonSecondSubtext.setVisibility(secondSubtextButtonVisibility);
            buttonSecondSubtext.setEnabled(secondSubtextButtonEnabled);
            layoutSection1.setVisibility(section1Visibility);
            layoutSection2.setVisibility(section2Visibility);
            buttonAction2.setVisibility(action2Visibility);
            buttonAction3.setVisibility(action3Visibility);
            buttonAction4.setVisibility(action4Visibility);
            // The text comes from resources according to the muted flag, and the subtext comes
            // from model.getMuteLabel().
            buttonSubtextAction.setText(muteButtonText);
            buttonSubtextAction.setSubText(muteSubText);
            conversationOnlyButton.setVisibility(conversationOnlyVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(tvTitle, chatTitle);

            // tooltips exist from API 26 on
            if (getBuildSdkInt() >= 26) {
                contentFrame.setTooltipText(tooltipText);
            }
        }
    }

}
