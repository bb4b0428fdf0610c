package de.weldetia.stashcat.flavor_classes;

import androidx.annotation.Nullable;

import de.weldetia.stashcat.globals.OkhttpClientManager;

import g.H;

public abstract class FlavorConfig extends OkhttpClientManager {

	/**
	 * These static methods forward to OkhttpClientManager unchanged.
	 */
	public static H.Builder createClientBuilder() {
		return OkhttpClientManager.createClientBuilder();
	}

	public static H.Builder createMediaClientBuilder() {
		return OkhttpClientManager.createMediaClientBuilder();
	}

	public static void setClients(H api, H media) {
		OkhttpClientManager.setClients(api, media);
	}

	@Nullable
	public static H newBaseBuilder() {
		return null;
	}
}
