/*
 * Holds one shared list of source domains, loaded from source-hosts.txt, and checks whether a
 * referrer URL points at one of those domains or at a subdomain of one. load must be called before
 * getAll or matches reflect the file.
 */
package com.fenribex;

import android.content.Context;

import com.fenribex.util.FileLinesCollectionSettings;
import com.fenribex.util.Logger;
import com.fenribex.util.WebUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;

public class InstallSources {

	public final static InstallSources instance = new InstallSources();

	private FileLinesCollectionSettings sourceHosts = new FileLinesCollectionSettings("Source domains list","source-hosts.txt");

	private InstallSources() {
	}

	public Set<String> getAll() {
		return sourceHosts.getRecords();
	}

	public void load(Context context) {
		sourceHosts.loadSync(context);
	}

	public boolean matches(String referrer) {
		try {
			String host = new URL(referrer).getHost();
			if (host != null) {
				String domain = WebUtils.getDomain(host);
				if (sourceHosts.contains(domain)) {
					return true;
				}
				// A suffix check with a leading dot. With the record example.com, the domain
				// shop.example.com matches but badexample.com does not.
				for (String sourceHost : sourceHosts.getRecords()) {
					if (domain.endsWith("." + sourceHost)) {
						return true;
					}
				}
			}
		} catch (MalformedURLException e) {
			// A referrer that URL cannot parse is logged and counts as no match.
			Logger.e("mg", "Invalid URL: " + referrer, e);
		}
		return false;
	}
}
