/*
 * Screen for display preferences: name sort type, sort order, chat badge source, highlighting of
 * found messages, and hiding muted chats from the badge. onViewCreated sets up the action bar,
 * attaches one shared PreferenceClickListener to each row and switch, and fills labels and
 * switches from UiSettings2. Each choice row opens a two-option dialog that writes the chosen
 * value to settings and refreshes that row's label. The switches write their state straight from
 * the click handler.
 */
package de.weldetia.stashcat.settings.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.customs.UnreadBadgeEventPublisher;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.model.settings.ChatBadgeMode;
import de.weldetia.stashcat.model.settings.NameSortType;
import de.weldetia.stashcat.model.settings.SortOrder;
import de.weldetia.stashcat.settings2.UiSettings2;

public class PreferenceViewFragment extends BaseFragment {

    /**
     * Package-private so PreferenceClickListener can match clicked views against these fields.
     */
    LinearLayout badgeChatLayout;
    LinearLayout sortByLayout;
    LinearLayout sortOrderLayout;
    SwitchCompat  highlightSwitch;
    SwitchCompat  hideMutedSwitch;
    /**
     * Fetched once when the fragment is built. showBadgeDialog fetches its own instance from the
     * app component instead.
     */
    UiSettings2      settings = App.getAppComponent().getSettings();
    /**
     * Created with the fragment so the same instance can be attached to every row and switch in
     * onViewCreated.
     */
    View.OnClickListener clickListener = new PreferenceClickListener(this);
    private TextView sortByText;
    private TextView sortOrderText;
    private TextView badgeChatText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_preference_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        // The cast requires the host activity to be a TopBarActivity.
        ActionBar actionBar = ((TopBarActivity) getActivity()).getSupportActionBar();
        // A missing action bar ends setup here, before any row, switch or label is bound.
        if (actionBar == null) return;
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24px);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getText(R.string.pref_view));
        // Turns off any custom action-bar view that another screen may have enabled, so the plain
        // title is shown.
        actionBar.setDisplayShowCustomEnabled(false);

        badgeChatLayout = view.findViewById(R.id.ll_badge_chat);
        badgeChatLayout.setOnClickListener(clickListener);

        sortByLayout = view.findViewById(R.id.ll_sort_by);
        sortByLayout.setOnClickListener(clickListener);

        sortOrderLayout = view.findViewById(R.id.ll_sort_order);
        sortOrderLayout.setOnClickListener(clickListener);

        sortByText = view.findViewById(R.id.tv_sort_by_result);
        sortOrderText = view.findViewById(R.id.tv_sort_order_result);
        badgeChatText = view.findViewById(R.id.tv_badge_chat);

        highlightSwitch = view.findViewById(R.id.switch_highlight_message);
        highlightSwitch.setOnClickListener(clickListener);

        hideMutedSwitch = view.findViewById(R.id.switch_hide_muted_chats);
        hideMutedSwitch.setOnClickListener(clickListener);

        // Labels and switches are filled only after every view has been found, using the current
        // settings.
        updateSortByText();
        updateSortOrderText();
        updateBadgeText();
        updateHighlightSwitch();
        updateHideMutedSwitch();
    }

    final void showSortByDialog() {
        // typeId serves both as the preselected row and as the baseline for deciding whether the
        // label needs refreshing.
        final int typeId = settings.getSortNameType().getTypeId();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.sort_list));
        // Options are built for keys 0 and 1 in order, so a list position equals the type key.
        String[] options = new String[2];
        options[0] = NameSortType.findByKey(0).getText(getActivity());
        options[1] = NameSortType.findByKey(1).getText(getActivity());
        // Tapping a row only moves the check mark. Nothing is written until OK is pressed.
        builder.setSingleChoiceItems(options, typeId, (DialogInterface dialog, int clickedId) -> {

        });
        builder.setOnCancelListener(dialog -> {

        });
        builder.setNegativeButton(getString(R.string.abort), (DialogInterface dialog, int clickedId) -> {

        });
        builder.setPositiveButton(getString(R.string.ok), (DialogInterface dialog, int clickedId) -> {
            // The checked row is read from the dialog's list. For example, opened with typeId 0,
            // tapping row 1 and pressing OK saves findByKey(1) and refreshes the label.
            int itemSelected = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

            // The value is saved even when unchanged, but the label refreshes only when the choice
            // differs from typeId.
            settings.setSortNameType(NameSortType.findByKey(itemSelected));
            if (itemSelected != typeId) {
                updateSortByText();
            }
        });
        builder.create().show();
    }

    final void showSortOrderDialog() {
        // The current order's key preselects its row and is the baseline compared on OK.
        final int typeId = settings.getSortNameOrder().getTypeId();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.sort_order));
        String[] options = new String[2];
        options[0] = SortOrder.findByKey(0).getText(getActivity());
        options[1] = SortOrder.findByKey(1).getText(getActivity());
        // Like the sort-by dialog, a tap here only moves the check mark.
        builder.setSingleChoiceItems(options, typeId, (DialogInterface dialog, int clickedId) -> {

        });
        builder.setOnCancelListener(dialog -> {

        });
        builder.setNegativeButton(getString(R.string.abort), (DialogInterface dialog, int clickedId) -> {

        });
        builder.setPositiveButton(getString(R.string.ok), (DialogInterface dialog, int clickedId) -> {
            int itemSelected = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

            // The raw row index is saved, so row order has to match the SortOrder keys.
            settings.setSortNameOrder(itemSelected);
            // For example, opened with key 1, picking row 0 saves 0 and updates the label; picking
            // row 1 saves 1 and leaves the label as it is.
            if (itemSelected != typeId) {
                updateSortOrderText();
            }
        });
        builder.create().show();
    }

    /**
     * Unlike the other dialogs, this one writes the setting as soon as an item is tapped, before
     * OK is pressed; Abort and cancelling write back the mode shown at open.
     */
    final void showBadgeDialog() {
        // This local shadows the field, and every lambda below uses it.
        final UiSettings2 settings = App.getAppComponent().getSettings();
        final int typeId = settings.getBadgeChatSource().getTypeId();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.chat_notification_badge));
        String[] options = new String[2];
        options[0] = ChatBadgeMode.findByKey(0).getText(getActivity());
        options[1] = ChatBadgeMode.findByKey(1).getText(getActivity());
        builder.setSingleChoiceItems(options, typeId, (DialogInterface dialog, int clickedId) -> {
            settings.setBadgeChatSource(clickedId);
        });
        builder.setOnCancelListener(dialog -> {
            settings.setBadgeChatSource(typeId);
        });
        builder.setNegativeButton(getString(R.string.abort), (DialogInterface dialog, int clickedId) -> {
            settings.setBadgeChatSource(typeId);
        });
        builder.setPositiveButton(getString(R.string.ok), (DialogInterface dialog, int clickedId) -> {
            int itemSelected = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
            // Trace: opened with typeId 0, tapping row 1 saves 1, then tapping row 0 saves 0. On
            // OK the checked row is 0, which equals typeId, so nothing more happens. Tapping only
            // row 1 and pressing OK saves 1 again and refreshes the label.
            if (itemSelected != typeId) {
                settings.setBadgeChatSource(itemSelected);
                updateBadgeText();
            }
        });
        builder.create().show();
    }

    private void updateSortByText() {
        // The label text comes from the stored enum, not from the dialog row, so it shows what was
        // actually saved.
        sortByText.setText(settings.getSortNameType().getText(getActivity()));
    }

    private void updateSortOrderText() {
        sortOrderText.setText(settings.getSortNameOrder().getText(getActivity()));
    }

    private void updateBadgeText() {
        badgeChatText.setText(settings.getBadgeChatSource().getText(getActivity()));
        // Called at setup and after a confirmed badge change, so an unread update is also posted
        // each time the screen opens.
        UnreadBadgeEventPublisher.INSTANCE.postUnread();
    }

    private void updateHighlightSwitch() {
        // setChecked from code does not trigger the click listener, so loading a switch never
        // writes the setting back.
        highlightSwitch.setChecked(settings.getSearchHighlightFoundMessage());
    }

    private void updateHideMutedSwitch() {
        hideMutedSwitch.setChecked(settings.getBadgeChatHideMuted());
    }
}
