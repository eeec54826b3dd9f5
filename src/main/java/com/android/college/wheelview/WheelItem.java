package com.android.college.wheelview;

/**
 * One entry of a wheel: the name it shows and the code sent for it.
 */
public class WheelItem {

	private String name;
	private String id;

	public WheelItem(String name, String id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}
}
