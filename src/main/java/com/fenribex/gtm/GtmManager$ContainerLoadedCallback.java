package com.fenribex.gtm;

import com.fenribex.Config;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.ContainerHolder.ContainerAvailableListener;

class GtmManager$ContainerLoadedCallback implements ContainerAvailableListener {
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
