package de.weldetia.stashcat.filedrawer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Keeps the drawer in step with the file drawer controller. Any slide cancels a pending rename.
 * The lock mode allows swiping only while the drawer is open and locks it closed once it shuts.
 */
class DrawerStateListener implements DrawerLayout.DrawerListener {

	final FileDrawerViewController fileDrawerViewController;

	DrawerStateListener(FileDrawerViewController fileDrawerViewController) {
		this.fileDrawerViewController = fileDrawerViewController;
	}

	@Override
	public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
		// Called for every slide step, so cancelRename may run many times during one drag.
		fileDrawerViewController.renameController.cancelRename();
	}

	@Override
	public void onDrawerOpened(@NonNull View drawerView) {
		fileDrawerViewController.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	@Override
	public void onDrawerClosed(@NonNull View drawerView) {
		fileDrawerViewController.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	@Override
	public void onDrawerStateChanged(int newState) {

	}
}
