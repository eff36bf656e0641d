/*
 * Bean for one catalogue entry holding column, name, director, actor, image, description, server
 * and a single url, all stored and returned as given. It has the same fields as Document except
 * that it keeps one url string where Document keeps a list of Link objects.
 */
package com.alrelor.android.data;

public class ColumnList {

	private String column;
	private String docName;
	private String director;
	private String actor;
	private String img;
	private String description;
	/**
	 * Capitalised field name; getServer and setServer read and write it.
	 */
	private String Server;
	private String url;

	public String getActor() {
		return this.actor;
	}

	public String getColumn() {
		return this.column;
	}

	public String getDescription() {
		return this.description;
	}

	public String getDirector() {
		return this.director;
	}

	public String getDocName() {
		return this.docName;
	}

	public String getImg() {
		return this.img;
	}

	public String getUrl() {
		return this.url;
	}

	public String getServer() {
		return this.Server;
	}

	public void setActor(String value) {
		this.actor = value;
	}

	public void setColumn(String value) {
		this.column = value;
	}

	public void setDescription(String value) {
		this.description = value;
	}

	public void setDirector(String value) {
		this.director = value;
	}

	public void setDocName(String value) {
		this.docName = value;
	}

	public void setImg(String value) {
		this.img = value;
	}

	public void setUrl(String value) {
		this.url = value;
	}

	public void setServer(String value) {
		this.Server = value;
	}

}
