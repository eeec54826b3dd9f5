/*
 * Holds one address-picker entry as plain fields that are filled only through the setters, with no
 * JSON parsing of its own. getPickerViewText returns the name, so the label the picker shows
 * follows any later setName call.
 */
package com.android.college.bean;

import com.android.college.pickerview.listener.IPickerViewData;

import java.io.Serializable;

/**
 * Province or city for the address picker; the picker shows its name.
 */
public class Area implements Serializable, IPickerViewData {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String ord;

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

	public String getOrd() {
		return ord;
	}

	public void setOrd(String ord) {
		this.ord = ord;
	}

	@Override
	public String getPickerViewText() {
		// Returns null until setName has been called.
		return name;
	}
}
