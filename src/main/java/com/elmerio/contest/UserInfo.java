/*
 * Holds one process-wide set of player fields. instance() creates the single object on its first
 * call and returns that same object afterwards, and the screens read and write its flags, mobile
 * number and current match through plain getters and setters. Name, picture path and picture have
 * setters but no getters in this class.
 */
package com.elmerio.contest;

import android.graphics.Bitmap;

/**
 * The signed-in player's state shared by the contest screens; one instance per process.
 */
public class UserInfo {

	/**
	 * Stays null until the first call to instance().
	 */
	private static UserInfo mInstance;

	private boolean guest;
	/**
	 * Starts true, while every other flag starts false.
	 */
	private boolean firstMatch = true;
	private boolean practiceMatchCompleted;
	private boolean rechargeMatchCompleted;
	private boolean languageChanged;
	/**
	 * Starts empty rather than null, so getMobile does not return null before setMobile is first
	 * called.
	 */
	private String mobile = "";
	private String name;
	private String picPath;
	private Bitmap picture;
	private MatchItem matchItem;

	public static UserInfo instance() {
		if (mInstance == null) {
			mInstance = new UserInfo();
		}
		return mInstance;
	}

	public boolean isGuest() {
		return guest;
	}

	public void setGuest(boolean guest) {
		this.guest = guest;
	}

	public boolean isFirstMatch() {
		return firstMatch;
	}

	public void setFirstMatch(boolean firstMatch) {
		this.firstMatch = firstMatch;
	}

	public boolean isPracticeMatchCompleted() {
		return practiceMatchCompleted;
	}

	public void setPracticeMatchCompleted(boolean completed) {
		this.practiceMatchCompleted = completed;
	}

	public boolean isRechargeMatchCompleted() {
		return rechargeMatchCompleted;
	}

	public void setRechargeMatchCompleted(boolean completed) {
		this.rechargeMatchCompleted = completed;
	}

	public boolean isLanguageChanged() {
		return languageChanged;
	}

	public void setLanguageChanged(boolean changed) {
		this.languageChanged = changed;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public void setPicture(Bitmap picture) {
		this.picture = picture;
	}

	public MatchItem getMatchItem() {
		return matchItem;
	}

	public void setMatchItem(MatchItem matchItem) {
		this.matchItem = matchItem;
	}
}
