/*
 * Plain holder for three strings, ret, reason and link, each set and read through its own getter
 * and setter with no checks.
 */
package com.alrelor.android.data;

public class AntiLinkUrl {

	private String ret;
	private String reason;
	private String link;

	public String getret() {
		return this.ret;
	}

	public String getreason() {
		return this.reason;
	}

	public String getLink() {
		return this.link;
	}

	public void setret(String value) {
		this.ret = value;
	}

	public void setreason(String value) {
		this.reason = value;
	}

	public void setLink(String value) {
		this.link = value;
	}

}
