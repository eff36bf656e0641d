/*
 * Holder for a service status report: status and opt strings, an updatetime long and a raw
 * serviceList, with plain accessors.
 */
package com.alrelor.android.data;

import java.util.List;

public class IptvServiceStatus {
	private String status;
	private String opt;
	private long updatetime;
	/**
	 * Untyped list; elements are not checked, so readers must cast them.
	 */
	private List serviceList;

	public String getOpt() {
		return this.opt;
	}

	public List getServiceList() {
		return this.serviceList;
	}

	public String getStatus() {
		return this.status;
	}

	public long getUpdatetime() {
		return this.updatetime;
	}

	public void setOpt(String value) {
		this.opt = value;
	}

	public void setServiceList(List value) {
		this.serviceList = value;
	}

	public void setStatus(String value) {
		this.status = value;
	}

	public void setUpdatetime(long value) {
		this.updatetime = value;
	}

}
