/*
 * Pairs a company id with its name for the company picker. Both values are set in the only
 * constructor, which does no JSON parsing. getPickerViewText returns the name, so a later setName
 * changes the shown label.
 */
package com.android.college.bean;

import com.android.college.pickerview.listener.IPickerViewData;

import java.io.Serializable;

/**
 * Express company for the company picker; the picker shows its name.
 */
public class ExpressCompany implements Serializable, IPickerViewData {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public ExpressCompany(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getPickerViewText() {
		return name;
	}
}
