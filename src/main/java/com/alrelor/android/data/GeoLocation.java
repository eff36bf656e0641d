/*
 * Holder pairing an IP address string with a list of LocationInfo entries, both stored and
 * returned as given.
 */
package com.alrelor.android.data;

import java.util.List;

public class GeoLocation {
	
	private String ip_address;
	private List<LocationInfo> location;
	
	
	public String getIp_address() {
		return this.ip_address;
	}
	
	public List<LocationInfo> getLocation() {
		return this.location;
	}
	
	public void setIp_address(String Ip_address) {
		this.ip_address = Ip_address;
	}
	
	public void setLocation(List<LocationInfo> Location) {
		this.location = Location;
	}
	
}
