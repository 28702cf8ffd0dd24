package com.elderel.activity;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void moreArOpens() {
		MoreArActivity a = Robolectric.buildActivity(MoreArActivity.class).setup().get();
		assertNotNull(a.findViewById(android.R.id.content));
	}
}
