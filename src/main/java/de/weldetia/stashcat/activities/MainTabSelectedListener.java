/*
 * Handles tab selection: a set tag becomes the activity title, the new position goes to the
 * activity's tab-change listener when one is registered, and the cloud progress view shows only on
 * the tab at index 3.
 */
package de.weldetia.stashcat.activities;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

class MainTabSelectedListener implements TabLayout.OnTabSelectedListener {
  
  final MainActivity activity;
  
  MainTabSelectedListener(MainActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onTabSelected(TabLayout.Tab tab) {
    if (tab.getTag() != null) {
      activity.title = tab.getTag().toString();
    }
    if (activity.tabChangedListener != null) {
      activity.tabChangedListener.onTabChanged(tab.getPosition());
    }
    activity.cloudProgress.setVisibility(tab.getPosition() == 3
        ? View.VISIBLE : View.GONE);
  }
  
  @Override
  public void onTabUnselected(TabLayout.Tab tab) {
  }
  
  @Override
  public void onTabReselected(TabLayout.Tab tab) {
  }
}
