package de.weldetia.stashcat.flavor_classes;

import androidx.annotation.Nullable;

import de.weldetia.stashcat.globals.OkhttpClientManager;

import okhttp3.OkHttpClient;

/**
 * Static pass-throughs to OkhttpClientManager's client builders and setClients. newBaseBuilder
 * always returns null, so callers must handle that case.
 */
public abstract class FlavorConfig extends OkhttpClientManager {

	public static OkHttpClient.Builder createClientBuilder() {
		return OkhttpClientManager.createClientBuilder();
	}

	public static OkHttpClient.Builder createMediaClientBuilder() {
		return OkhttpClientManager.createMediaClientBuilder();
	}

	public static void setClients(OkHttpClient api, OkHttpClient media) {
		OkhttpClientManager.setClients(api, media);
	}

	@Nullable
	public static OkHttpClient newBaseBuilder() {
		return null;
	}
}
