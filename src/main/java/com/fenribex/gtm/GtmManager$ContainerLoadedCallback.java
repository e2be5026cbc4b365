package com.fenribex.gtm;

import com.fenribex.Config;
import com.google.android.gms.d.a_2;
import com.google.android.gms.d.f;
import com.google.android.gms.d.g;

class GtmManager$ContainerLoadedCallback implements g {
	/**
	 * Hands the container's values to Config, on the first load and for later containers.
	 */
	static void registerCallbacksForContainer(a_2 container) {
		Config.readConfig(container);
	}

	@Override
	public void onContainerAvailable(f containerHolder,
			String containerVersion) {
		// Register callbacks for the new container
		registerCallbacksForContainer(containerHolder.c());
	}
}
