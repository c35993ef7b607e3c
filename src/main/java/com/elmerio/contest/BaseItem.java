/*
 * Lets list items report whether they are promoted; MatchItem always answers false.
 */
package com.elmerio.contest;

public interface BaseItem {
	boolean isPromoted();
}
