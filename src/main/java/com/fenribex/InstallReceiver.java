package com.fenribex;

import android.content.Context;
import android.content.Intent;

import com.stats.receiver.AppReceiver;
import com.fenribex.util.Utils;

public class InstallReceiver extends AppReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Superclass handling goes to Utils.startThread rather than running inline. The captured
		// context and intent must stay usable afterwards.
		Utils.startThread(new Runnable() {
			@Override
			public void run() {
				InstallReceiver.super.onReceive(context, intent);
			}
		});
	}
}
