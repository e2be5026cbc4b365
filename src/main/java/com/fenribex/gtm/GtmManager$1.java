package com.fenribex.gtm;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.fenribex.util.Logger;

class GtmManager$1 implements ResultCallback {
	private GtmManager manager;
	
	GtmManager$1(GtmManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void onResult(Result s) {
		onResult((ContainerHolder)s);
	}
	
	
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
		containerHolder.setContainerAvailableListener(new GtmManager$ContainerLoadedCallback());

		// Register callbacks for the loaded container
		GtmManager$ContainerLoadedCallback.registerCallbacksForContainer(container);
	}

	
}
