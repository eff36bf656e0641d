package com.alrelor.android.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A live or VOD column; a column without a document URL holds its entries as child columns.
 */
public class VodColumn {
	private String columnName;
	private String docUrl;
	private String img;
	/**
	 * Never null: it starts empty and has no setter, so the parser adds children through the
	 * returned list.
	 */
	private List<VodColumn> vodColumnList = new ArrayList<VodColumn>();

	public String getColumnName() {
		return this.columnName;
	}

	public String getDocUrl() {
		return this.docUrl;
	}

	public String getImg() {
		return this.img;
	}

	public List<VodColumn> getVodColumnList() {
		return this.vodColumnList;
	}

	public void setColumnName(String value) {
		this.columnName = value;
	}

	public void setDocUrl(String value) {
		this.docUrl = value;
	}

	public void setImg(String value) {
		this.img = value;
	}
}
