/*
 * Handles taps on the setting screen's rows. The two time rows open a TimePickerDialog seeded from
 * the time currently shown; when a time is picked, its hour and minute become the entry's start or
 * end, and the label is redrawn. Each day row flips its checkbox, and DndDayCheckListener then
 * records that change in the model.
 */
package de.weldetia.stashcat.donotdisturb;

import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.view.View;

import de.weldetia.stashcat.files.DateUtils;

import java.util.Calendar;

class DndSettingClickListener implements View.OnClickListener
{
	DndSettingClickListener(final DndSettingFragment fragment) {
		this.fragment = fragment;
	}

	final DndSettingFragment fragment;

	@Override
	public void onClick(View v)
	{

		if (v == fragment.fromDateLayout) {
			Calendar calendar = Calendar.getInstance();
			// The picker opens at the hour and minute parsed from the label, so a label that
			// parses as 22:30 opens at 22 and 30. It uses 24-hour mode when the device does.
			calendar.setTime(DateUtils.parseTime(fragment.getContext(), fragment.fromDateText.getText().toString()));
			new TimePickerDialog(fragment.getContext(), (view1, hourOfDay, minute) -> {
				Calendar selected = Calendar.getInstance();
				// Only the hour and minute matter here. Year, month and day are set to 0, while
				// seconds and milliseconds keep the current instant's values.
				selected.set(0, 0, 0, hourOfDay, minute);
				fragment.doNotDisturb.setStart(selected);
				fragment.fromDateText.setText(DateUtils.formatTimeOnly(fragment.getContext(), selected.getTime()));
			}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(fragment.getContext())).show();
		} else if (v == fragment.toDateLayout) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(DateUtils.parseTime(fragment.getContext(), fragment.toDateText.getText().toString()));
			new TimePickerDialog(fragment.getContext(), (view1, hourOfDay, minute) -> {
				Calendar selected = Calendar.getInstance();
				selected.set(0, 0, 0, hourOfDay, minute);
				fragment.doNotDisturb.setEnd(selected);
				fragment.toDateText.setText(DateUtils.formatTimeOnly(fragment.getContext(), selected.getTime()));
			}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(fragment.getContext())).show();
		} else if (v == fragment.mondayLayout) {
			// The box is flipped with setChecked rather than by changing the model directly. That
			// lets DndDayCheckListener store the day and refresh the apply state.
			fragment.mondayCheckBox.setChecked(!fragment.mondayCheckBox.isChecked());
		} else if (v == fragment.tuesdayLayout) {
			fragment.tuesdayCheckBox.setChecked(!fragment.tuesdayCheckBox.isChecked());
		} else if (v == fragment.wednesdayLayout) {
			fragment.wednesdayCheckBox.setChecked(!fragment.wednesdayCheckBox.isChecked());
		} else if (v == fragment.thursdayLayout) {
			fragment.thursdayCheckBox.setChecked(!fragment.thursdayCheckBox.isChecked());
		} else if (v == fragment.fridayLayout) {
			fragment.fridayCheckBox.setChecked(!fragment.fridayCheckBox.isChecked());
		} else if (v == fragment.saturdayLayout) {
			fragment.saturdayCheckBox.setChecked(!fragment.saturdayCheckBox.isChecked());
		} else if (v == fragment.sundayLayout) {
			fragment.sundayCheckBox.setChecked(!fragment.sundayCheckBox.isChecked());
		}
	}
}
