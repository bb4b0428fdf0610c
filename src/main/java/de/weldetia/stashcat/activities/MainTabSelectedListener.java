package de.weldetia.stashcat.activities;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

class MainTabSelectedListener implements TabLayout.OnTabSelectedListener {
  
  final MainActivity activity;
  
  MainTabSelectedListener(MainActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void a(TabLayout.Tab tab) {
    if (tab.a() != null) {
      activity.title = tab.a().toString();
    }
    if (activity.tabChangedListener != null) {
      activity.tabChangedListener.onTabChanged(tab.d());
    }
    // The cloud progress view shows only while the tab at position 3 is selected.
    activity.cloudProgress.setVisibility(tab.d() == 3
        ? View.VISIBLE : View.GONE);
  }
  
  @Override
  public void b(TabLayout.Tab tab) {
  }
  
  @Override
  public void c(TabLayout.Tab tab) {
  }
}
