/*
 * Bean for one catalogue document: descriptive strings plus a list of Link entries.
 * SaxPersonService.readdocXML returns these, and LoadVodAsyncTask also builds them from child
 * columns.
 */
package com.alrelor.android.data;

import java.util.List;

public class Document {
	
	private String column;
	private String docName;
	private String director;
	private String actor;
	private String img;
	private String description;
	/**
	 * Holds the playable entries; the documents LoadVodAsyncTask builds from child columns each
	 * get a list with exactly one Link.
	 */
	private List<Link> links;
	private String Server;
	
	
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
	
	public List<Link> getLinks() {
		return this.links;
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
	
	/**
	 * Takes a raw List, so element types are not checked here; readers of getLinks get a
	 * ClassCastException on any element that is not a Link.
	 */
	public void setLinks(List value) {
		this.links = value;
	}
	
	public void setServer(String value) {
		this.Server = value;
	}
	

}
