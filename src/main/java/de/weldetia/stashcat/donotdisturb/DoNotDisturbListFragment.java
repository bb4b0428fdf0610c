/*
 * Lists the stored do-not-disturb entries in a vertical RecyclerView with a DoNotDisturbAdapter.
 * The activity's floating button opens DndSettingFragment to create a new entry. Row events go
 * through DndListItemListener to a DndActionController, which is built with a
 * DndActionModeListener for this fragment. For that reason adapter and actionModeHelper are
 * package-visible.
 */
package de.weldetia.stashcat.donotdisturb;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.actionmode.DndActionController;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.adapters.DoNotDisturbAdapter;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.model.DoNotDisturbManager;
import de.weldetia.stashcat.other.ListDividerDecoration;

public class DoNotDisturbListFragment extends BaseFragment
{

	DoNotDisturbAdapter adapter;
	DndActionController actionModeHelper;
	private DoNotDisturbManager dndManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_dnd, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		setHasOptionsMenu(true);

		ActionBar actionBar = ((TopBarActivity) getActivity()).getSupportActionBar();

		// Without an action bar, none of the button, list or action mode is set up.
		if (actionBar == null)
		{
			return;
		}

		actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24px);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getText(R.string.do_not_disturb));
		actionBar.setDisplayShowCustomEnabled(false);

		dndManager = new DoNotDisturbManager(getContext());

		// setupActionMode runs last. The button and touch handlers only read actionModeHelper when
		// an event arrives, and it is assigned by then.
		setupFab();
		setupRecyclerView(view);
		setupActionMode();
	}

	private void setupFab()
	{
		// The floating button belongs to the activity, so this screen overwrites its icon, ripple
		// colour and click handler.
		FloatingActionButton fab = getActivity().findViewById(R.id.floatingButton);
		fab.setImageResource(R.drawable.ic_add_white_24px);
		fab.setRippleColor(Color.parseColor("#80FFFFFF"));

		fab.setOnClickListener(v ->
		{
			actionModeHelper.finishActionMode();
			// Any open action mode is ended first. Index -1 then tells DndSettingFragment to build
			// a new entry.
			replaceFragment(DndSettingFragment.newInstance(-1), true, R.id.container);
		});
	}

	private void setupRecyclerView(View view)
	{
		RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
		recyclerView.addItemDecoration(new ListDividerDecoration(getActivity(), true));

		adapter = new DoNotDisturbAdapter(getContext(), dndManager.getDoNotDisturbs(), new DndListItemListener(this));

		// Any touch on the list ends the action mode. Returning false lets the same touch still
		// scroll the list and reach the rows.
		recyclerView.setOnTouchListener((v, event) ->
		{
			actionModeHelper.finishActionMode();
			return false;
		});

		recyclerView.setAdapter(adapter);
	}

	private void setupActionMode()
	{
		actionModeHelper = new DndActionController(getContext(), new DndActionModeListener(this));
	}
}
