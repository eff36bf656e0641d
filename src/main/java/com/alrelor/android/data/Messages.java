package com.alrelor.android.data;

/**
 * One server message: its text and how the start screen shows it.
 */
public class Messages {
	private String messContent;
	private String fontColor;
	/**
	 * Defaults to "0" so a message without a fontsize attribute still has a size.
	 */
	private String fontSize = "0";

	public String getmessContent() {
		return this.messContent;
	}

	public String getfontColor() {
		return this.fontColor;
	}

	public String getfontSize() {
		return this.fontSize;
	}

	public void setmessContent(String value) {
		this.messContent = value;
	}

	public void setfontColor(String value) {
		this.fontColor = value;
	}

	public void setfontSize(String value) {
		this.fontSize = value;
	}
}
