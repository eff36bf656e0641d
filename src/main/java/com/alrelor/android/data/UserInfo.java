/*
 * Plain holder for the five values SaxPersonService.readMember copies from the member reply; ret
 * and reason are filled whether or not the check succeeded.
 */
package com.alrelor.android.data;

/**
 * The member the server's check accepted; the players send its play key.
 */
public class UserInfo {
	/**
	 * MemberValidateAsyncTask treats only ret equal to "1" as acceptance.
	 */
	private String ret;
	private String reason;
	private String userid;
	private String username;
	private String playKey;

	public String getret() {
		return this.ret;
	}

	public String getreason() {
		return this.reason;
	}

	public String getUserid() {
		return this.userid;
	}

	public String getUsername() {
		return this.username;
	}

	public String getPlayKey() {
		return this.playKey;
	}

	public void setret(String value) {
		this.ret = value;
	}

	public void setreason(String value) {
		this.reason = value;
	}

	public void setUserid(String value) {
		this.userid = value;
	}

	public void setUsername(String value) {
		this.username = value;
	}

	public void setPlayKey(String value) {
		this.playKey = value;
	}
}
