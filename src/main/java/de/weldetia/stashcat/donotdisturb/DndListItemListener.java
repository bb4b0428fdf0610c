/*
 * Forwards row events from the DoNotDisturbAdapter to the list fragment's DndActionController. A
 * tap selects the row's position, and the active toggle sets that position's enabled state.
 */
package de.weldetia.stashcat.donotdisturb;

import de.weldetia.stashcat.adapters.DoNotDisturbAdapter;
import de.weldetia.stashcat.model.DoNotDisturb;

class DndListItemListener implements DoNotDisturbAdapter.OnHandleListener
{
	DndListItemListener(final DoNotDisturbListFragment fragment) {
		this.fragment = fragment;
	}

	final DoNotDisturbListFragment fragment;

	@Override
	public void onItemClick(final int position, final DoNotDisturb doNotDisturb)
	{
		fragment.actionModeHelper.selectItem(position);
	}

	/**
	 * Long presses are deliberately ignored; selection happens only through a tap.
	 */
	@Override
	public void onItemLongClick(final int position, final DoNotDisturb doNotDisturb)
	{
	}

	@Override
	public void onItemActiveChanged(final int position, final boolean state)
	{
		fragment.actionModeHelper.setDndEnabled(position, state);
	}
}
