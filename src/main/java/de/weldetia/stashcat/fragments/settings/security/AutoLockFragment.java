/*
 * Builds the list of auto-lock delays the user may pick from and hands it to an AutoLockAdapter in
 * a vertical RecyclerView. onViewCreated sets up the action bar and the list, then calls
 * buildAutoLockItems. That method reads the policy maximum and the effective delay from
 * App.getAppComponent(). It offers the maximum and every shorter delay, and marks the current
 * delay as selected.
 */
package de.weldetia.stashcat.fragments.settings.security;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.adapters.AutoLockAdapter;
import de.weldetia.stashcat.customs.CustomLinearLayoutManager;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.model.CountedToggle;
import de.weldetia.stashcat.other.ListDividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class AutoLockFragment extends BaseFragment {

    /**
     * Assigned in onViewCreated before buildAutoLockItems runs, because that method sets its
     * adapter.
     */
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auto_lock_preference, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);

        TopBarActivity activity = (TopBarActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();

        // Without an action bar the method returns here, so the list is never set up and
        // buildAutoLockItems is not called.
        if (actionBar == null)
            return;

        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24px);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getText(R.string.nav_title_auto_lock));
        actionBar.setDisplayShowCustomEnabled(false);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new ListDividerDecoration(getActivity(),true));
        buildAutoLockItems();

    }

    /**
     * Each toggle pairs a label with a delay in seconds; -1 stands for the "never" entry.
     */
    private void buildAutoLockItems() {
        List<CountedToggle> autoLocks = new ArrayList<>();
        // The effective delay in seconds; it is compared against each toggle's count below.
        int selectedCount = App.getAppComponent().getEffectivePinDelay();
        // The policy maximum chooses where the switch enters. A value matching no case leaves the
        // list empty.
        int linkedCount = App.getAppComponent().getCompanyPolicySettings().getMaxPinDelay();

        // falls through: the allowed maximum and every shorter timeout are offered
        switch (linkedCount) {
            // Each case inserts at index 0, so the shortest delay ends up first. For a maximum of
            // 120, entry is at case 120 and the list becomes 30 s, 1 min, 2 min. A maximum of 0
            // yields all seven entries, with "never" last.
            case 0:
                autoLocks.add(0,new CountedToggle(getString(R.string.item_auto_lock_never), false, -1));
            case 300:
                autoLocks.add(0,new CountedToggle(getString(R.string.item_auto_lock_minutes, Integer.toString(5)), false, 300));
            case 240:
                autoLocks.add(0,new CountedToggle(getString(R.string.item_auto_lock_minutes, Integer.toString(4)), false, 240));
            case 180:
                autoLocks.add(0,new CountedToggle(getString(R.string.item_auto_lock_minutes, Integer.toString(3)), false, 180));
            case 120:
                autoLocks.add(0,new CountedToggle(getString(R.string.item_auto_lock_minutes, Integer.toString(2)), false, 120));
            case 60:
                autoLocks.add(0,new CountedToggle(getString(R.string.item_auto_lock_minute, Integer.toString(1)), false, 60));
            case 30:
                autoLocks.add(0,new CountedToggle(getString(R.string.item_auto_lock_seconds, Integer.toString(30)), false, 30));
        }

        // At most one toggle is checked. If the effective delay matches no offered count, none is.
        for (CountedToggle toggle : autoLocks) {
            if (toggle.getCount() == selectedCount) {
                toggle.setEnabled(true);
            }
        }

        AutoLockAdapter mAdapter = new AutoLockAdapter(autoLocks);
        recyclerView.setAdapter(mAdapter);
    }

}
