package de.weldetia.stashcat.flavor_classes;

import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity base extending AppCompatActivity whose two onCreate overloads, with and without a
 * PersistableBundle, only delegate to the superclass.
 */
public class FlavorActivity extends AppCompatActivity {

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
