/*
 * Applies DndActionController callbacks to a DoNotDisturbListFragment. Selecting a position opens
 * a DndSettingFragment for that entry in R.id.container. Deselect, enable toggles and removal pass
 * the same position to the fragment's adapter.
 */
package de.weldetia.stashcat.donotdisturb;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.actionmode.DndActionController;

class DndActionModeListener implements DndActionController.ActionModeDNDListener {

	DndActionModeListener(final DoNotDisturbListFragment fragment) {
		this.fragment = fragment;
	}

	final DoNotDisturbListFragment fragment;

	@Override
	public void onItemSelected(final int pos)
	{
		fragment.replaceFragment(DndSettingFragment.newInstance(pos), true, R.id.container);
	}

	@Override
	public void onItemDeselected(final int pos)
	{
		fragment.adapter.setSelectedPosition(pos);
	}

	@Override
	public void onItemDndChanged(final int pos, final boolean state)
	{
		fragment.adapter.setItemActive(pos, state);
	}

	@Override
	public void removeItem(final int pos)
	{
		fragment.adapter.removeItem(pos);
	}
}
