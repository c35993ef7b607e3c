/*
 * Single-method callback that receives a version string through onUpdate.
 */
package com.elmerio.contest.callbacks;

public interface VersionCallback {
	public void onUpdate(String version);
}
