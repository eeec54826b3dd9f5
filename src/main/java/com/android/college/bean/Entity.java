package com.android.college.bean;

import java.io.Serializable;

/**
 * 实体基类
 */
public abstract class Entity implements Serializable {
	/**
	 * 实体ID
	 */
	public int id;

	/**
	 * 实体类型
	 */
	public int type;
}
