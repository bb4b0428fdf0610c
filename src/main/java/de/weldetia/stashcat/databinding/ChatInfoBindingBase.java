/*
 * Exposes the chat info screen's views, twenty-five in all, as public final fields, along with a
 * nullable UI model field for a subclass. The constructor takes each view already cast, in a fixed
 * positional order, and stores it; ViewDataBinding receives only the component, root and local
 * field count. Several fields are named differently from the parameters that fill them, so code
 * that matches arguments to fields must follow the assignments in the constructor rather than the
 * names.
 */
package de.weldetia.stashcat.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ms_square.etsyblur.BlurringView;

import de.weldetia.stashcat.channel.details.ChatInfoFragment;
import de.weldetia.stashcat.customs.RoundedImageView;
import de.weldetia.stashcat.customs.views.FullRowIconButton;
import de.weldetia.stashcat.customs.views.FullRowIconSubtextButton;

public abstract class ChatInfoBindingBase extends ViewDataBinding {
    /**
     * Starts null and is not set by this constructor, so anything reading it must handle null
     * until a subclass assigns it.
     */
    @Nullable
    protected ChatInfoFragment.ChatInfoUiModel chatInfoUiModel;
    @NonNull
    public final FrameLayout contentFrame;
    @NonNull
    public final BlurringView blurringView;
    @NonNull
    public final LinearLayout headerLayout;
    @NonNull
    public final ConstraintLayout headerContainer;
    @NonNull
    public final ImageView ivChatIcon;
    @NonNull
    public final RoundedImageView chatImage;
    @NonNull
    public final ImageView ivSecondaryIcon;
    @NonNull
    public final ImageView ivStatusBadge;
    @NonNull
    public final FullRowIconSubtextButton buttonFirstSubtext;
    @NonNull
    public final FullRowIconButton buttonFirst;
    @NonNull
    public final FullRowIconSubtextButton buttonSecondSubtext;
    @NonNull
    public final LinearLayout layoutSection1;
    @NonNull
    public final LinearLayout layoutSection2;
    @NonNull
    public final FullRowIconButton secondIconButton;
    @NonNull
    public final FullRowIconButton buttonAction2;
    @NonNull
    public final FullRowIconButton buttonAction3;
    @NonNull
    public final FullRowIconButton buttonAction4;
    @NonNull
    public final FullRowIconSubtextButton buttonSubtextAction;
    @NonNull
    public final FullRowIconButton sixthIconButton;
    @NonNull
    public final FullRowIconButton conversationOnlyButton;
    @NonNull
    public final RecyclerView recyclerMembers;
    @NonNull
    public final NestedScrollView scrollContainer;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final ConstraintLayout layoutFooter;
    @NonNull
    public final LinearLayout layoutBottom;

    /**
     * Many parameters share a type, such as the seven FullRowIconButton ones, so a reordered call
     * compiles and places views in the wrong fields without error.
     */
    protected ChatInfoBindingBase(@Nullable DataBindingComponent bindingComponent, @NonNull View root, int localFieldCount
, @NonNull FrameLayout contentFrame
, @NonNull BlurringView blurringView
, @NonNull LinearLayout headerLayout
, @NonNull ConstraintLayout headerContainer
, @NonNull ImageView ivChatIcon
, @NonNull RoundedImageView chatImage
, @NonNull ImageView ivSecondaryIcon
, @NonNull ImageView ivStatusBadge
, @NonNull FullRowIconSubtextButton firstSubtextButton
, @NonNull FullRowIconButton firstIconButton
, @NonNull FullRowIconSubtextButton secondSubtextButton
, @NonNull LinearLayout layoutSection1
, @NonNull LinearLayout layoutSection2
, @NonNull FullRowIconButton secondIconButton
, @NonNull FullRowIconButton thirdIconButton
, @NonNull FullRowIconButton fourthIconButton
, @NonNull FullRowIconButton fifthIconButton
, @NonNull FullRowIconSubtextButton thirdSubtextButton
, @NonNull FullRowIconButton sixthIconButton
, @NonNull FullRowIconButton seventhIconButton
, @NonNull RecyclerView recyclerMembers
, @NonNull NestedScrollView scrollContainer
, @NonNull TextView tvTitle
, @NonNull ConstraintLayout layoutFooter
, @NonNull LinearLayout layoutBottom
    ) {
        // Only the bookkeeping arguments go to ViewDataBinding; every view is kept in this class's
        // fields.
        super(bindingComponent, root, localFieldCount);
        this.contentFrame = contentFrame;
        this.blurringView = blurringView;
        this.headerLayout = headerLayout;
        this.headerContainer = headerContainer;
        this.ivChatIcon = ivChatIcon;
        this.chatImage = chatImage;
        this.ivSecondaryIcon = ivSecondaryIcon;
        this.ivStatusBadge = ivStatusBadge;
        // From here parameter names count by position (first, second, third) while several field
        // names do not; these lines alone fix which view each field holds.
        this.buttonFirstSubtext = firstSubtextButton;
        this.buttonFirst = firstIconButton;
        this.buttonSecondSubtext = secondSubtextButton;
        this.layoutSection1 = layoutSection1;
        this.layoutSection2 = layoutSection2;
        this.secondIconButton = secondIconButton;
        // Icon buttons three to five are stored as buttonAction2 to buttonAction4, one lower than
        // their parameter ordinal, while the second icon button keeps the name secondIconButton.
        this.buttonAction2 = thirdIconButton;
        this.buttonAction3 = fourthIconButton;
        this.buttonAction4 = fifthIconButton;
        // The third subtext button is stored as buttonSubtextAction.
        this.buttonSubtextAction = thirdSubtextButton;
        this.sixthIconButton = sixthIconButton;
        // The seventh icon button is stored as conversationOnlyButton; nothing in this class
        // limits its use to any one kind of chat.
        this.conversationOnlyButton = seventhIconButton;
        this.recyclerMembers = recyclerMembers;
        this.scrollContainer = scrollContainer;
        this.tvTitle = tvTitle;
        this.layoutFooter = layoutFooter;
        this.layoutBottom = layoutBottom;
    }
}
