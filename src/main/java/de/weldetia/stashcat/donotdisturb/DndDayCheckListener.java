/*
 * Keeps the DndSettingFragment's DoNotDisturb in step with its seven day checkboxes. Each change
 * is matched by identity to one box and stored as that day's flag. The fragment then checks again
 * whether the apply action may be enabled.
 */
package de.weldetia.stashcat.donotdisturb;

import android.widget.CompoundButton;

class DndDayCheckListener implements CompoundButton.OnCheckedChangeListener
{
	DndDayCheckListener(final DndSettingFragment fragment) {
		this.fragment = fragment;
	}

	final DndSettingFragment fragment;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Day indices run from 0 (Monday) to 6 (Sunday)
		if (buttonView == fragment.mondayCheckBox) {
			fragment.doNotDisturb.setDay(0, isChecked);
		} else if (buttonView == fragment.tuesdayCheckBox) {
			fragment.doNotDisturb.setDay(1, isChecked);
		} else if (buttonView == fragment.wednesdayCheckBox) {
			fragment.doNotDisturb.setDay(2, isChecked);
		} else if (buttonView == fragment.thursdayCheckBox) {
			fragment.doNotDisturb.setDay(3, isChecked);
		} else if (buttonView == fragment.fridayCheckBox) {
			fragment.doNotDisturb.setDay(4, isChecked);
		} else if (buttonView == fragment.saturdayCheckBox) {
			fragment.doNotDisturb.setDay(5, isChecked);
		} else if (buttonView == fragment.sundayCheckBox) {
			fragment.doNotDisturb.setDay(6, isChecked);
		}
		// This runs after every change, even one from a button that matched none of the seven. So
		// unticking the last active day disables apply at once and shows the hint dialog.
		fragment.updateApplyState();
	}
}
