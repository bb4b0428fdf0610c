package de.weldetia.stashcat.flavor_classes;

import android.app.Application;

/**
 * Abstract Application base whose onCreate only calls the superclass.
 */
public abstract class FlavorApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
