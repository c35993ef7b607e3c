/*
 * Callback interface told when a contest starts, with its id, and when it exits.
 */
package com.elmerio.contest.callbacks;

public interface ContestCallbacks {
	public abstract void onContestStart(String contestId);
	public abstract void onContestExit();
}
