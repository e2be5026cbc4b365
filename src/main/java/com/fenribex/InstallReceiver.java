package com.fenribex;

import android.content.Context;
import android.content.Intent;

import com.stats.receiver.AppReceiver;
import com.fenribex.util.Utils;

public class InstallReceiver extends AppReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Superclass handling goes to Utils.startThread rather than running inline; goAsync keeps
		// the broadcast open until it ends.
		final PendingResult result = goAsync();
		Utils.startThread(new Runnable() {
			@Override
			public void run() {
				try {
					InstallReceiver.super.onReceive(context, intent);
				} finally {
					result.finish();
				}
			}
		});
	}
}
