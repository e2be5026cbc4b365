package com.fenribex.analytics;

/**
 * Keys of the trackers AnalyticsManager caches.
 */
enum TrackerName {
	APP_TRACKER
}
