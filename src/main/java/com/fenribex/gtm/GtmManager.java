package com.fenribex.gtm;

import android.content.Context;
import android.text.TextUtils;

import com.fenribex.R;
import com.google.android.gms.tagmanager.TagManager;

import java.util.concurrent.TimeUnit;

/**
 * Initializes Google Tag Manager.
 *
 */
@SuppressWarnings("rawtypes")
public class GtmManager {

	/** Singleton instance. */
	public static final GtmManager INSTANCE = new GtmManager();
	
	/** GTM is disabled for the "sdm" flavor. */
	private static final boolean enabled = !"citrio".equals("sdm");

	/**
	 * Loads the container, falling back to the bundled one.
	 * @param context 
	 */
	private void initializeImpl(Context context) {
		TagManager tagManager = TagManager.getInstance(context);

		tagManager.setVerboseLoggingEnabled(false);

		String containerId = context.getString(R.string.gtm_container_id);
		if (TextUtils.isEmpty(containerId)) {
			// Don't load if container ID is not defined
			return;
		}
		
		// GtmManager$1 receives the result; the bundled raw container is passed alongside the ID.
		tagManager.loadContainerPreferNonDefault(containerId,
				R.raw.gtm_default_container).setResultCallback(new GtmManager$1(this),
				3L, // How long to wait for the container
				TimeUnit.SECONDS);
	}
	
	/**
	 * Initializes GTM if it is enabled.
	 * @param context 
	 */
	public void initialize(Context context) {
		// The two literals differ, so enabled is always true and initialization always runs.
		if (enabled) {
			initializeImpl(context);
		}
	}
}
