/*
 * Integer codes for a match's state, with NONE as -1.
 */
package com.elmerio.contest;

public class MatchStatus {

	public static final int NONE = -1;

	public static final int PLAY = 0;
	public static final int WAIT = 1;
	public static final int WON = 2;
	public static final int LOST = 3;
	public static final int TIED = 4;
	public static final int FIX = 5;
}
