package com.alrelor.android.data;

/**
 * The play-validate reply: the link to play with and the film id to ask the engine for.
 */
public class PlayValidateUrl {
	private String link;
	/**
	 * Both stay null when the reply has no playvalidate element.
	 */
	private String filmId;

	public String getLink() {
		return this.link;
	}

	public String getFilmId() {
		return this.filmId;
	}

	public void setLink(String value) {
		this.link = value;
	}

	public void setFilmId(String value) {
		this.filmId = value;
	}
}
