/*
 * Mutable holder for a host name and a port, parsed from "host:port" text and written back by
 * stringify. parse splits at the last colon, uses port 80 when there is no colon, and stores -1
 * when the port text is not an integer. stringify writes ":80" for any negative port.
 */
package com.fenribex.util;

/**
 * <p>Holds domain and port</p>
 * <p>Project: FenriBex</p>
 */
public class DomainAndPort {
	
	private String domain;
	private int port;
	
	public DomainAndPort() {
	}
	
	public DomainAndPort(String domain, int port) {
		this.domain = domain;
		this.port = port;
	}
	
	public static DomainAndPort parse(String domainAndPort) {
		String domain;
		int port;
		
		if(domainAndPort.contains(":")) {
			// The split uses the last colon, so "a:b:8080" gives domain "a:b" and port 8080.
			int colon = domainAndPort.lastIndexOf(":");
			domain = domainAndPort.substring(0, colon);
			try {
				// Non-numeric or empty text after the colon, as in "host:", is caught and stored
				// as -1.
				port = Integer.valueOf(domainAndPort.substring(colon + 1));
			} catch (NumberFormatException e) {
				Logger.e("mg", "Invalid port number", e);
				port = -1;
			}
		} else {
			domain = domainAndPort;
			port = 80;
		}
		
		return new DomainAndPort(domain, port);
	}

	public String getDomain() {
		return domain;
	}

	public int getPort() {
		return port;
	}
	
	public void setDomain(String domain) {
		this.domain = domain;
	}
	
	public void setPort(int port) {
		this.port = port;
	}

	public String stringify() {
		// Example: port -1 gives "host:80" and port 8080 gives "host:8080".
		return domain + (port < 0 ? ":80" : ":" + port);
	}

	@Override
	public String toString() {
		return "DomainAndPort [domain=" + domain + ", port=" + port + "]";
	}

}
