package com.elsatra.realmoneycontest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elmerio.contest.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

	@Test
	public void startGameOpensTheSplashScreen() {
		PlayContest game = Robolectric.buildActivity(PlayContest.class).setup().get();
		PlayContest.StartGame();
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
	}
}
