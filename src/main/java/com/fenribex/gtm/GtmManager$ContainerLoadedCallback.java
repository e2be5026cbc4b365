package com.fenribex.gtm;

import com.google.android.gms.d.a_2;
import com.google.android.gms.d.f;
import com.google.android.gms.d.g;

class GtmManager$ContainerLoadedCallback implements g {
	/**
	 * Empty, so neither the first load nor later containers register anything.
	 */
	static void registerCallbacksForContainer(a_2 container) {
		// No callbacks are registered.
	}

	@Override
	public void onContainerAvailable(f containerHolder,
			String containerVersion) {
		// Register callbacks for the new container
		registerCallbacksForContainer(containerHolder.c());
	}
}
