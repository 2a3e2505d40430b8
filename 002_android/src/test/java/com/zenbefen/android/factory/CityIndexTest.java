/*
 * Checks city search and the index bar. StringMatcher.match takes a name, a query and a mode
 * (START or 2), and initials turns Chinese characters into capital letters. CityAdapter maps index
 * sections to list positions and back.
 */
package com.zenbefen.android.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenbefen.android.factory.adapter.CityAdapter;
import com.zenbefen.android.factory.ui.views.indexlist.StringMatcher;

import java.util.List;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CityIndexTest {

	@Test
	public void matchesByNameOrInitials() {
		// In mode 2 the query is matched against the initials at any place, so J finds 北京, while
		// START needs a prefix; lower-case bj is not matched in mode 2.
		assertTrue(StringMatcher.match("北京", "BJ", 2));
		assertTrue(StringMatcher.match("北京", "J", 2));
		assertFalse(StringMatcher.match("北京", "J", StringMatcher.START));
		assertTrue(StringMatcher.match("北京", "北", StringMatcher.START));
		assertTrue(StringMatcher.match("Beijing", "BEI", StringMatcher.START));
		assertFalse(StringMatcher.match("北京", "bj", 2));
		// the first and last characters of level one and the two sides of a letter's bound
		assertEquals("AABZ", StringMatcher.initials("啊澳芭座"));
	}

	@Test
	public void sectionsLeadToTheirFirstCity() {
		CityAdapter adapter = new CityAdapter(RuntimeEnvironment.getApplication(),
				List.of("鞍山", "北京", "包头", "哈尔滨", "上海", "深圳"));
		// Sections count # as 0 and A as 1, so H is 8 and S is 19. The six cities fall under A, B,
		// B, H, S, S, which puts 哈尔滨 at position 3.
		assertEquals(3, adapter.getPositionForSection(8)); // H
		assertEquals(3, adapter.getPositionForSection(12)); // L: none, so H above it
		assertEquals(0, adapter.getPositionForSection(0)); // #
		assertEquals(19, adapter.getSectionForPosition(5)); // 深圳 in S
	}
}
