package de.weldetia.stashcat.flavor_classes;

import android.os.Bundle;

import de.weldetia.stashcat.activities.BaseActivity;

/**
 * Abstract start activity: onCreate completes BaseActivity's setup first and then calls
 * setupViews, which subclasses implement. className holds the runtime subclass's simple name.
 */
public abstract class FlavorStartActivity extends BaseActivity {

	protected String className;

	public FlavorStartActivity() {
		className = getClass().getSimpleName();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupViews();
	}

	/**
	 * alle views setup und buttons
	 */
	protected abstract void setupViews();
}
