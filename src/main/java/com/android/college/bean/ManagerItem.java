/*
 * Builds fixed option lists for wheel pickers and sort menus, as WheelItem or Conditions pairs of
 * label and code. Each call creates a new list, so callers may change it freely. Helper methods
 * turn such lists into their label strings for display and find the index of a label so a picker
 * can preselect it.
 */
package com.android.college.bean;

import com.android.college.utils.UtilTools;
import com.android.college.wheelview.WheelItem;

import java.util.ArrayList;
import java.util.List;

public class ManagerItem {

	/**
	 * 获取学历列表
	 * 
	 * @return
	 */
	public static ArrayList<WheelItem> getEducationList() {
		// Each code equals the item's position, "0" through "6", so an index chosen on the wheel
		// maps directly to its code.
		ArrayList<WheelItem> itemList = new ArrayList<WheelItem>();
		itemList.add(new WheelItem("不限", "0"));
		itemList.add(new WheelItem("大专", "1"));
		itemList.add(new WheelItem("本科", "2"));
		itemList.add(new WheelItem("硕士", "3"));
		itemList.add(new WheelItem("博士", "4"));
		itemList.add(new WheelItem("博士后", "5"));
		itemList.add(new WheelItem("其它", "6"));
		return itemList;
	}

	/**
	 * 获取薪水列表
	 * 
	 * @return
	 */
	public static ArrayList<WheelItem> getSalayList() {
		// As in the education list, each code equals the position, "0" through "8".
		ArrayList<WheelItem> itemList = new ArrayList<WheelItem>();
		itemList.add(new WheelItem("面议", "0"));
		itemList.add(new WheelItem("1000元/月以下", "1"));
		itemList.add(new WheelItem("1000-1500元/月", "2"));
		itemList.add(new WheelItem("1500-2000元/月", "3"));
		itemList.add(new WheelItem("2000-3000元/月", "4"));
		itemList.add(new WheelItem("3000-5000元/月", "5"));
		itemList.add(new WheelItem("5000-10000元/月", "6"));
		itemList.add(new WheelItem("10000-20000元/月", "7"));
		itemList.add(new WheelItem("20000元/月以上", "8"));
		return itemList;
	}

	/**
	 * 获取时段列表
	 * 
	 * @return
	 */
	public static ArrayList<String> getStringNoonList() {
		ArrayList<String> noon = new ArrayList<String>();
		noon.add("上午");
		noon.add("中午");
		noon.add("下午");
		return noon;
	}

	/**
	 * 获取时段列表
	 * 
	 * @return
	 */
	public static ArrayList<WheelItem> getNoonList() {
		// Codes start at "1" here, so the item at index i carries code i+1. The plain-string list
		// above has only labels and no codes.
		ArrayList<WheelItem> noon = new ArrayList<WheelItem>();
		noon.add(new WheelItem("上午", "1"));
		noon.add(new WheelItem("中午", "2"));
		noon.add(new WheelItem("下午", "3"));
		return noon;
	}

	/**
	 * 获取String的ArrayList
	 * 
	 * @param mList
	 * @return
	 */
	public static ArrayList<String> getStringList(ArrayList<WheelItem> mList) {
		// Returns null, not an empty list, when mList is null or empty, so callers must null-check
		// the result.
		ArrayList<String> itemList = null;
		if (mList != null && mList.size() > 0) {
			itemList = new ArrayList<String>();
			for (int i = 0; i < mList.size(); i++) {
				itemList.add(mList.get(i).getName());
			}
		}
		return itemList;
	}

	/**
	 * 获取当前文字位置下标
	 * 
	 * @return
	 */
	public static int getStringPoistion(ArrayList<WheelItem> mList, String mWord) {
		// mList must not be null. An empty word selects the middle index (seven education items
		// give 3, nine salary items give 4), and a word that matches no label selects 0.
		int mPosition;
		if (UtilTools.isEmpty(mWord)) {
			mPosition = mList.size() / 2;
		} else {
			mPosition = 0;
			for (int i = 0; i < mList.size(); i++) {
				if (mWord.equals(mList.get(i).getName())) {
					mPosition = i;
					// Stopping at the first hit means that with duplicate labels the earliest
					// index wins.
					break;
				}
			}
		}
		return mPosition;
	}

	/**
	 * 获取String的ArrayList
	 * 
	 * @param mList
	 * @return
	 */
	public static ArrayList<String> getStringStyleList(
			ArrayList<Conditions> mList) {
		// Same contract as getStringList: null in, or an empty list in, gives null out.
		ArrayList<String> itemList = null;
		if (mList != null && mList.size() > 0) {
			itemList = new ArrayList<String>();
			for (int i = 0; i < mList.size(); i++) {
				itemList.add(mList.get(i).getName());
			}
		}
		return itemList;
	}

	/**
	 * 获取1到10的数字列表
	 * 
	 * @return
	 */
	public static ArrayList<Integer> getNumberList() {
		ArrayList<Integer> numbers = new ArrayList<Integer>();
		// Inclusive bounds give ten entries, 1 to 10.
		for (int i = 1; i <= 10; i++) {
			numbers.add(i);
		}
		return numbers;
	}

	/**
	 * 获取当前文字位置下标
	 * 
	 * @return
	 */
	public static int getStylePositon(ArrayList<Conditions> mList, String mWord) {
		// Same rule as getStringPoistion, applied to Conditions names. For example, the three sort
		// entries with an empty word give 3/2 = 1.
		int mPosition;
		if (UtilTools.isEmpty(mWord)) {
			mPosition = mList.size() / 2;
		} else {
			mPosition = 0;
			for (int i = 0; i < mList.size(); i++) {
				if (mWord.equals(mList.get(i).getName())) {
					mPosition = i;
					break;
				}
			}
		}
		return mPosition;
	}

	/**
	 * 供求市场排序
	 * 
	 * @return
	 */
	public static List<Conditions> getSortMarket() {
		// The Conditions constructor receives the code first and the label second, the reverse of
		// the WheelItem lists above.
		List<Conditions> mList = new ArrayList<Conditions>();
		mList.add(new Conditions("0", "默认排序"));
		mList.add(new Conditions("1", "点击最多"));
		mList.add(new Conditions("2", "价格排序"));
		return mList;
	}

	/**
	 * 获取项目筛选
	 * 
	 * @return
	 */
	public static List<Conditions> getProjectSortMarket() {
		List<Conditions> mList = new ArrayList<Conditions>();
		mList.add(new Conditions("0", "默认排序"));
		mList.add(new Conditions("1", "点击最多"));
		mList.add(new Conditions("2", "申请最多"));
		return mList;
	}

	/**
	 * 获取性别
	 * 
	 * @return
	 */
	public static List<WheelItem> getSexList() {
		// The "不限" entry with code "0" comes last. An empty word with getStringPoistion therefore
		// selects index 3/2 = 1, the second entry.
		List<WheelItem> mList = new ArrayList<WheelItem>();
		mList.add(new WheelItem("男", "1"));
		mList.add(new WheelItem("女", "2"));
		mList.add(new WheelItem("不限", "0"));
		return mList;
	}

}
