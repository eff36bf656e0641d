/*
 * Bean for one playable entry of a Document, holding ids, a film name, the stream URL, format,
 * type, price, server type and a vod id, all as plain strings.
 */
package com.alrelor.android.data;

public class Link {
	
	private String linkid; //id of link
	private String filmid; //id of film
	private String filmname;
	private String httpurl; //URL of the movie
	/**
	 * Free-form string; runlive in LoadVodAsyncTask stores "8" here for entries built from child
	 * columns.
	 */
	private String format;
	private String type;
	/**
	 * Kept as a string, so no numeric parsing or range check happens here.
	 */
	private String price;
	private String servertype;
	private String vodid;
	
	public String getLinkid() {
		return this.linkid;
	}
	
	public String getFilmid() {
		return this.filmid;
	}
	
	public String getFilmname() {
		return this.filmname;
	}
	
	public String getFormat() {
		return this.format;
	}
	
	public String getHttpurl() {
		return this.httpurl;
	}
	
	public String getPrice() {
		return this.price;
	}
	
	public String getServertype() {
		return this.servertype;
	}
	
	public String getType() {
		return this.type;
	}
	
	public String getVodid() {
		return this.vodid;
	}
	
	public void setLinkid(String value) {
		this.linkid = value;
	}
	
	public void setFilmid(String value) {
		this.filmid = value;
	}
	
	public void setFilmname(String value) {
		this.filmname = value;
	}
	
	public void setFormat(String value) {
		this.format = value;
	}
	
	public void setHttpurl(String value) {
		this.httpurl = value;
	}
	
	public void setPrice(String value) {
		this.price = value;
	}
	
	public void setServertype(String value) {
		this.servertype = value;
	}
	
	public void setType(String value) {
		this.type = value;
	}
	
	public void setVodid(String value) {
		this.vodid = value;
	}

}
