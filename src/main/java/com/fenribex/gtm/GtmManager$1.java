package com.fenribex.gtm;

import com.google.android.gms.common.api.y;
import com.google.android.gms.common.api.z;
import com.google.android.gms.d.a_2;
import com.google.android.gms.d.f;
import com.fenribex.util.Logger;

class GtmManager$1 implements z {
	private GtmManager manager;
	
	GtmManager$1(GtmManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void onResult(y s) {
		onResult((f)s);
	}
	
	
	public void onResult(f containerHolder) {
		Logger.i("mg", "GTM loading onResult(): " + containerHolder.b() + ", isDefault: " + containerHolder.c().c());
		
		// The holder is stored before the success check, so getContainerHolder returns it even
		// after a failed load.
		GtmContainer.setContainerHolder(containerHolder);
		
		a_2 container = containerHolder.c();
		// On failure no availability listener is attached.
		if (!containerHolder.b().c()) {
			Logger.e("mg", "Failure loading GTM container");
			return;
		}

		// Listen for container availability
		containerHolder.a(new GtmManager$ContainerLoadedCallback());

		// Register callbacks for the loaded container
		GtmManager$ContainerLoadedCallback.registerCallbacksForContainer(container);
	}

	
}
