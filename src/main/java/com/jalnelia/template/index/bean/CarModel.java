/*
 * Plain data holder for one car-model group: a sort key, a type label, an order string and a list
 * of SubCarModel entries, each with an unchecked getter and setter; setSubType keeps the list
 * reference it is given.
 */
package com.jalnelia.template.index.bean;

import java.util.List;

public class CarModel {
	private String sortKey;// 首字母
	private String type;// 类型
	private List<SubCarModel> subType;
	private String order;

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSubType(List<SubCarModel> subType) {
		this.subType = subType;
	}
	public void setOrder(String order) {
		this.order = order;
	}

	public String getSortKey() {
		return sortKey;
	}

	public String getType() {
		return type;
	}

	public List<SubCarModel> getSubType() {
		return subType;
	}

	public String getOrder() {
		return order;
	}

}
