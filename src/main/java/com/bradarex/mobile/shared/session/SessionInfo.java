/*
 * Plain session record; toString shows user, host, URL and sfId on separate lines, omitting label
 * and port.
 */
package com.bradarex.mobile.shared.session;

public class SessionInfo {
	public String user;
	public String label;
	public String host;
	public String sfId;
	public String url;
	public int port;
	
	@Override
	public String toString() {
		return "User: " + user + "\nHost: " + host + "\nURL: " + url + "\nSF_id: " + sfId;
	}
}
