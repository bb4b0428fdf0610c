/*
 * Edits one do-not-disturb entry, made of a start time, an end time and seven day flags. The entry
 * is loaded from a DoNotDisturbManager by the index in the arguments, or built fresh when that
 * index is -1. DndSettingClickListener and DndDayCheckListener change it in place through the
 * package-visible fields. The apply item stays disabled while no day is chosen; tapping it stores
 * the entry and goes back.
 */
package de.weldetia.stashcat.donotdisturb;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.model.DoNotDisturb;
import de.weldetia.stashcat.model.DoNotDisturbManager;
import de.weldetia.stashcat.files.DateUtils;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.Arrays;
import java.util.Calendar;

public class DndSettingFragment extends BaseFragment
{
	/**
	 * Bundle key for the entry's position in the manager; -1 means a new entry.
	 */
	private static String ARG_INDEX = "index";
	/**
	 * The entry being edited. Both listeners change it in place, and saveSetting hands it to the
	 * manager.
	 */
	DoNotDisturb doNotDisturb;
	private DoNotDisturbManager dndManager;
	private MenuItem applyMenuItem;
	private int settingIndex;
	/**
	 * Both listeners are built at field initialisation with a reference to this fragment, so they
	 * can reach its views and entry.
	 */
	private View.OnClickListener clickListener = new DndSettingClickListener(this);
	private CompoundButton.OnCheckedChangeListener checkListener = new DndDayCheckListener(this);

	LinearLayout fromDateLayout, toDateLayout, mondayLayout, tuesdayLayout, wednesdayLayout,
			thursdayLayout, fridayLayout, saturdayLayout, sundayLayout;
	TextView fromDateText, toDateText;
	CheckBox mondayCheckBox, tuesdayCheckBox, wednesdayCheckBox, thursdayCheckBox, fridayCheckBox, saturdayCheckBox, sundayCheckBox;

	/**
	 * Pass -1 to create a new entry. The index travels in the arguments Bundle, so it is read back
	 * when the fragment is recreated.
	 */
	public static DndSettingFragment newInstance(int index)
	{
		Bundle args = new Bundle();
		args.putInt(ARG_INDEX, index);
		DndSettingFragment fragment = new DndSettingFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_dnd_setting, container, false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
	{
		super.onCreateOptionsMenu(menu, menuInflater);
		// Any items already in the menu are cleared before this screen's menu is inflated. That
		// menu's action_apply item saves the entry.
		menu.clear();
		menuInflater.inflate(R.menu.menu_create_chan, menu);
		// The item is kept so updateApplyState can enable or dim it; the field stays null until
		// this method runs.
		applyMenuItem = menu.findItem(R.id.action_apply);
		applyMenuItem.setOnMenuItemClickListener(item ->
		{
			saveSetting();
			return true;
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		setHasOptionsMenu(true);

		TopBarActivity topBarActivity = ((TopBarActivity) getActivity());
		ActionBar actionBar = null;

		if (topBarActivity != null)
		{
			actionBar = topBarActivity.getSupportActionBar();
		} else
		{
			StashLogger.debug(TAG, "topBarActivity was null");
		}

		// Without an action bar the method stops here. Then no view is bound, no entry is loaded
		// and no listener is attached.
		if (actionBar == null)
		{
			return;
		}

		actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24px);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getText(R.string.do_not_disturb));
		actionBar.setDisplayShowCustomEnabled(false);

		// The order matters. Views must be found before bindSettings fills them. Check listeners
		// are attached only after the boxes are set, so the initial setChecked calls neither write
		// back to the model nor raise the dialog.
		initViews(view);
		bindSettings();
		bindCheckListeners();
		updateApplyState();
	}

	private void bindSettings()
	{
		dndManager = new DoNotDisturbManager(getContext());
		Bundle args = getArguments();
		// Without arguments, settingIndex keeps its default of 0, so the entry stored at position
		// 0 is edited.
		if (args != null)
		{
			settingIndex = args.getInt(ARG_INDEX);
		}

		// A new entry starts with all seven days active and with start and end both at the current
		// time.
		if (settingIndex == -1)
		{
			boolean[] days = new boolean[7];
			Arrays.fill(days, true);
			doNotDisturb = new DoNotDisturb(days, Calendar.getInstance(), Calendar.getInstance());
		} else
		{
			doNotDisturb = dndManager.getDoNotDisturb(settingIndex);
		}

		fromDateText.setText(DateUtils.formatTimeOnly(getContext(), doNotDisturb.getStart().getTime()));
		toDateText.setText(DateUtils.formatTimeOnly(getContext(), doNotDisturb.getEnd().getTime()));
		mondayCheckBox.setChecked(doNotDisturb.isDayActive(0));
		tuesdayCheckBox.setChecked(doNotDisturb.isDayActive(1));
		wednesdayCheckBox.setChecked(doNotDisturb.isDayActive(2));
		thursdayCheckBox.setChecked(doNotDisturb.isDayActive(3));
		fridayCheckBox.setChecked(doNotDisturb.isDayActive(4));
		saturdayCheckBox.setChecked(doNotDisturb.isDayActive(5));
		sundayCheckBox.setChecked(doNotDisturb.isDayActive(6));
	}

	private void initViews(View view)
	{
		fromDateLayout = view.findViewById(R.id.ll_from_date);
		fromDateLayout.setOnClickListener(clickListener);

		toDateLayout = view.findViewById(R.id.ll_to_date);
		toDateLayout.setOnClickListener(clickListener);

		mondayLayout = view.findViewById(R.id.ll_monday);
		mondayLayout.setOnClickListener(clickListener);
		mondayCheckBox = view.findViewById(R.id.cb_monday);

		tuesdayLayout = view.findViewById(R.id.ll_tuesday);
		tuesdayLayout.setOnClickListener(clickListener);
		tuesdayCheckBox = view.findViewById(R.id.cb_thuesday);

		wednesdayLayout = view.findViewById(R.id.ll_wednesday);
		wednesdayLayout.setOnClickListener(clickListener);
		wednesdayCheckBox = view.findViewById(R.id.cb_wednesday);

		thursdayLayout = view.findViewById(R.id.ll_thunderday);
		thursdayLayout.setOnClickListener(clickListener);
		thursdayCheckBox = view.findViewById(R.id.cb_thunderday);

		fridayLayout = view.findViewById(R.id.ll_friday);
		fridayLayout.setOnClickListener(clickListener);
		fridayCheckBox = view.findViewById(R.id.cb_friday);

		saturdayLayout = view.findViewById(R.id.ll_saturday);
		saturdayLayout.setOnClickListener(clickListener);
		saturdayCheckBox = view.findViewById(R.id.cb_saturday);

		sundayLayout = view.findViewById(R.id.ll_sunday);
		sundayLayout.setOnClickListener(clickListener);
		sundayCheckBox = view.findViewById(R.id.cb_sunday);

		fromDateText = view.findViewById(R.id.tv_from_date);
		toDateText = view.findViewById(R.id.tv_to_date);
	}

	private void bindCheckListeners()
	{
		mondayCheckBox.setOnCheckedChangeListener(checkListener);
		tuesdayCheckBox.setOnCheckedChangeListener(checkListener);
		wednesdayCheckBox.setOnCheckedChangeListener(checkListener);
		thursdayCheckBox.setOnCheckedChangeListener(checkListener);
		fridayCheckBox.setOnCheckedChangeListener(checkListener);
		saturdayCheckBox.setOnCheckedChangeListener(checkListener);
		sundayCheckBox.setOnCheckedChangeListener(checkListener);
	}

	final void updateApplyState()
	{
		// Nothing is updated before onCreateOptionsMenu has created the item.
		if (applyMenuItem == null)
		{
			return;
		}

		if (!doNotDisturb.hasAnyDay())
		{
			applyMenuItem.setEnabled(false);
			// An alpha of 76 out of 255 shows the icon at about 30 percent opacity. The hint
			// dialog appears again on every change that leaves no day active.
			applyMenuItem.getIcon().setAlpha(76);
			showMinOneDayDialog();
		} else
		{
			applyMenuItem.setEnabled(true);
			applyMenuItem.getIcon().setAlpha(255);
		}
	}

	private void saveSetting()
	{
		// Index -1 appends the entry; any other index replaces the stored entry at that position.
		if (settingIndex == -1)
		{
			dndManager.addDoNotDisturb(doNotDisturb);
		} else
		{
			dndManager.setDoNotDisturb(settingIndex, doNotDisturb);
		}

		// After saving, the screen is left by simulated back navigation. If no activity is
		// attached, only a debug line is logged.
		FragmentActivity activity = getActivity();
		if (activity != null)
		{
			getActivity().onBackPressed();
		} else
		{
			StashLogger.debug(TAG, "activity was null");
		}
	}

	private void showMinOneDayDialog()
	{
		FragmentActivity activity = getActivity();
		if (activity != null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getString(R.string.note));
			builder.setMessage(getString(R.string.note_min_one_day));
			// A null listener lets the button simply close the dialog.
			builder.setPositiveButton(getString(R.string.ok), null);
			builder.create().show();
		} else
		{
			StashLogger.debug(TAG, "activity was null");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		// The up arrow set up in onViewCreated acts like back and does not save.
		if (item.getItemId() == android.R.id.home)
		{
			FragmentActivity activity = getActivity();
			if (activity != null)
			{
				getActivity().onBackPressed();
			} else
			{
				StashLogger.debug(TAG, "activity was null");
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
