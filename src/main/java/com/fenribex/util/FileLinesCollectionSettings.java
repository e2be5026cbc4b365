package com.fenribex.util;

import android.content.Context;
import android.content.res.AssetManager;

import org.apache.commons.io.IOUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * <p>Tool for loading and caching file lines from android assets</p>
 * <p>Project: FenriBex</p>
 */
public class FileLinesCollectionSettings {
	
	private final Set<String> records = new HashSet<>();
	private String label;
	private String assetName;
	
	public FileLinesCollectionSettings(String label, String assetName) {
		this.label = label;
		this.assetName = assetName;
	}

	final synchronized void doLoad(Context context) {
		AssetManager assetManager = context.getAssets();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(assetManager.open(assetName)));
			String s;
			while ((s = in.readLine()) != null) {
				// Lines are trimmed and lower-cased with the default locale. contains()
				// lower-cases its argument but does not trim it, so lookups must already be
				// trimmed.
				records.add(s.trim().toLowerCase(Locale.getDefault()));
			}
		} catch (Exception e) {
			Logger.e("mg", "Cannot initialize " + label, e);
		} finally {
			IOUtils.closeQuietly(in);
			// Logs the count even after a failure, which shows how many lines were read before it.
			Logger.i("mg", label + ": loaded " + records.size() + " records");
		}
	}
	
	public synchronized boolean contains(String s) {
		if(s == null) {
			return false;
		}
		return records.contains(s.toLowerCase(Locale.getDefault()));
	}
	
	/**
	 * Returns a copy, so changes made by callers do not reach the cached set.
	 */
	public synchronized Set<String> getRecords() {
		Set<String> result = new HashSet<>();
		result.addAll(records);
		return result;
	}
	
	/**
	 * <p>Loads file lines from android assets and caches them to a set in memory. Async version.</p>
	 * <p>If already loaded does not do anything</p>
	 */
	public synchronized void loadAsync(final Context context) {
		// Emptiness is the only loaded flag, so an empty or unreadable asset is read again on
		// every call.
		if(!records.isEmpty()) {
			return;
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				doLoad(context);
				
			}
		}).start();
	}
	
	/**
	 * <p>Loads file lines from android assets and caches them to a set in memory. Sync version.</p>
	 * <p>If already loaded does not do anything</p>
	 */
	public synchronized void loadSync(final Context context) {
		if(!records.isEmpty()) {
			return;
		}
		doLoad(context);
	}

}
