/*
 * Lazily builds one shared holder that opens the profile store for a context and wraps it in a
 * ProfileManager, which getPopArrayManager then hands to every caller.
 */
package net.nordedex.schema.arrays;

import android.content.Context;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.schema.ProfileManager;

public class POPArrayManagerSingleton {

	private static POPArrayManagerSingleton instance = null;

	ProfileStore profileStore;

	ProfileManager profileManager;

	private POPArrayManagerSingleton(Context context) {
		this.profileStore = ProfileStore_.getInstance_(context);
		this.profileManager = new ProfileManager(this.profileStore);
	}

	/**
	 * Only the context passed on the first call is used; later calls get the existing instance,
	 * whatever context they pass.
	 */
	public static POPArrayManagerSingleton getInstance(Context context) {
		if (instance == null) {
			instance = new POPArrayManagerSingleton(context);
		}
		return instance;
	}

	public ProfileManager getPopArrayManager() {
		return profileManager;
	}

}
