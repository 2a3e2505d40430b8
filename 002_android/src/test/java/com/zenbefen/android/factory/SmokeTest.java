package com.zenbefen.android.factory;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void resources() {
		assertEquals("no_module", RuntimeEnvironment.getApplication().getString(R.string.no_module));
	}
}
