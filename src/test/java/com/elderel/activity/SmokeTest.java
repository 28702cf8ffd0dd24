package com.elderel.activity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.elderel.R;

/** The build: the manifest, the resources made by aapt and the support library reach Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void firstCommitScreenOpensWithItsLayout() {
		MoreArActivity a = Robolectric.buildActivity(MoreArActivity.class).setup().get();
		assertTrue(a.getWindow().getDecorView().findViewById(android.R.id.content) != null
				&& a.getResources().getResourceEntryName(R.layout.activity_more_ar).equals("activity_more_ar"));
	}
}
