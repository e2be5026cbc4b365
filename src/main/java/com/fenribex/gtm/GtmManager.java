package com.fenribex.gtm;

import android.content.Context;
import android.text.TextUtils;

import com.fenribex.Config;
import com.fenribex.R;
import com.fenribex.util.Logger;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.ContainerHolder.ContainerAvailableListener;
import com.google.android.gms.tagmanager.TagManager;

import java.util.concurrent.TimeUnit;

/**
 * Initializes Google Tag Manager.
 *
 */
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
		
		// LoadResultCallback receives the result; the bundled raw container is passed alongside the ID.
		tagManager.loadContainerPreferNonDefault(containerId,
				R.raw.gtm_default_container).setResultCallback(new LoadResultCallback(this),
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

	private static class LoadResultCallback implements ResultCallback<ContainerHolder> {
		private GtmManager manager;
	
		LoadResultCallback(GtmManager manager) {
			this.manager = manager;
		}
	
		@Override
		public void onResult(ContainerHolder containerHolder) {
			Logger.i("mg", "GTM loading onResult(): " + containerHolder.getStatus() + ", isDefault: " + containerHolder.getContainer().isDefault());
		
			// The holder is stored before the success check, so getContainerHolder returns it even
			// after a failed load.
			GtmContainer.setContainerHolder(containerHolder);
		
			Container container = containerHolder.getContainer();
			// On failure no availability listener is attached.
			if (!containerHolder.getStatus().isSuccess()) {
				Logger.e("mg", "Failure loading GTM container");
				return;
			}

			// Listen for container availability
			containerHolder.setContainerAvailableListener(new ContainerLoadedCallback());

			// Register callbacks for the loaded container
			ContainerLoadedCallback.registerCallbacksForContainer(container);
		}
	}

	private static class ContainerLoadedCallback implements ContainerAvailableListener {
		/**
		 * Hands the container's values to Config, on the first load and for later containers.
		 */
		static void registerCallbacksForContainer(Container container) {
			Config.readConfig(container);
		}

		@Override
		public void onContainerAvailable(ContainerHolder containerHolder,
				String containerVersion) {
			// Register callbacks for the new container
			registerCallbacksForContainer(containerHolder.getContainer());
		}
	}
}
