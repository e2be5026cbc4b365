package com.fenribex.common.ads;

/**
 * Test helper for the shell tests: the process-wide interstitial state. reset puts it back to a
 * fresh process's (no load in progress, none open, none closed yet), which other tests in the same
 * JVM may have left behind.
 */
public final class ShellAdState {

	private ShellAdState() {
	}

	public static void reset() {
		InterstitialAdUnit.loadInProgress = false;
		InterstitialAdUnit.open = false;
		InterstitialAdUnit.lastClosedTime = 0;
	}

	/** Whether an interstitial is open (shown and not yet closed). */
	public static boolean isOpen() {
		return InterstitialAdUnit.open;
	}

	/**
	 * A minute and a bit passes on the wall clock that the ads read, so the last interstitial no
	 * longer keeps the next from showing.
	 */
	public static void aMinutePasses() {
		if (InterstitialAdUnit.lastClosedTime != 0) {
			InterstitialAdUnit.lastClosedTime -= 61 * 1000;
		}
	}
}
