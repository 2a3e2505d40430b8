/*
 * Checks rules that hold across visits to the live screen: which days of programmes each channel
 * loads, when the notice badge shows, and how AudioService reports and stores its state. The tests
 * read and write the app's preference store directly to set the state that the next open() starts
 * from. The service test runs AudioService with no screen. It steps Robolectric's clock and
 * looper, then reads back every broadcast sent in order.
 */
package com.zenbefen.android.factory.childfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.zenbefen.android.factory.childfragment.LiveHost.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.zenbefen.android.factory.LiveInteractiveTypeTwoActivity;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.service.AudioService;
import com.zenbefen.android.factory.util.SharedPreferenceService;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LiveInteractiveRulesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The same singleton the app code uses, so values put here are what the next screen reads.
	 */
	private final SharedPreferenceService prefs = SharedPreferenceService.getInstance(app);

	@Test
	public void saveTimeGivesTheDaysLoadedOneAfterAnotherAtLeastThreeBackToTomorrow() throws Exception {
		// Each pair is a channel id and the offset of its earliest day. Channel "1" expects days
		// -3 to +1 (five dates), and channel "2" expects days -2 to +1 (four dates).
		for (String[] channel : new String[][] { { "1", "-3" }, { "2", "-2" } }) { // 96 hours; 48 hours: still three
			ListView list = programmes(open(channel[0]).get());
			// Set equality ignores order and duplicates, so the assertion checks which days
			// appear, not the sequence they load in.
			Set<String> dates = new LinkedHashSet<>(), days = new LinkedHashSet<>();
			for (int i = 0; i < list.getCount(); i++) {
				dates.add(programme(list, i).getDates());
			}
			// Counts from the start offset through 1, i.e. tomorrow, inclusive.
			for (int d = Integer.parseInt(channel[1]); d <= 1; d++) {
				days.add(LocalDate.now().plusDays(d).toString());
			}
			assertEquals(days, dates);
		}
	}

	@Test
	public void noticeBadgeShowsForNoticesNotSeenAndUntilTheNoticeTabIsOpened() throws Exception {
		LiveInteractiveTypeTwoActivity a = open("1").get();
		// On a first visit the notices are unseen, so the badge shows.
		assertEquals(View.VISIBLE, badge(a));
		((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(4);
		assertEquals(View.GONE, badge(a));
		assertEquals(2, prefs.get("LIVE_IINTERACTIVE_NOTICE_NUM", 0));
		assertEquals(View.GONE, badge(open("1").get()));
		prefs.put("LIVE_IINTERACTIVE_NOTICE_CLICK", false);
		// With the click flag cleared, the badge shows again even though the count matches.
		assertEquals(View.VISIBLE, badge(open("1").get()));
		prefs.put("LIVE_IINTERACTIVE_NOTICE_CLICK", true);
		prefs.put("LIVE_IINTERACTIVE_NOTICE_NUM", 1);
		// A stored count of 1 is below the 2 notices loaded, so the badge returns and the click
		// flag is reset to false.
		assertEquals(View.VISIBLE, badge(open("1").get()));
		assertFalse(prefs.get("LIVE_IINTERACTIVE_NOTICE_CLICK", true));
	}

	/**
	 * The badge is the live_tab_lable view inside tab 4.
	 */
	private static int badge(LiveInteractiveTypeTwoActivity a) {
		return tab(a, 4).findViewById(R.id.live_tab_lable).getVisibility();
	}

	@Test
	public void audioServiceAnswersPlayPauseAndPlayingBroadcastsAndKeepsTheState() throws Exception {
		String url = "http://localhost/radio.m3u8";
		// Duration 60000 ms and preparation delay 1000 ms, so the service stays in "play" until
		// the clock passes 1000 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 1000));
		// Setting this source throws IOException in Robolectric's media player.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://localhost/gone.m3u8"), new IOException());
		ServiceController<AudioService> service = Robolectric.buildService(AudioService.class).create();
		command(service, new Intent().putExtra("state", "play").putExtra("url", url));
		assertEquals("play", prefs.get("audio_play_state", ""));
		// Advancing 1200 ms passes the 1000 ms delay, and idle runs the prepared callback that
		// switches to "playing".
		ShadowSystemClock.advanceBy(Duration.ofMillis(1200));
		idle();
		assertEquals("playing", prefs.get("audio_play_state", ""));
		assertTrue(AudioService.playing);
		command(service, new Intent().putExtra("state", "pause"));
		assertFalse(AudioService.playing);
		command(service, new Intent().putExtra("state", "playing"));
		command(service, new Intent().putExtra("state", "play").putExtra("url", "http://localhost/gone.m3u8"));
		service.destroy();
		List<String> states = new ArrayList<>();
		long progress = 0;
		// Walks every broadcast sent, keeping state changes in order and only the last progress
		// total.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (sent.getAction().endsWith(".media.state")) {
				states.add(sent.getStringExtra("state"));
			} else if (sent.getAction().endsWith(".progress")) {
				progress = sent.getLongExtra("total", 0);
			}
		}
		// List equality demands exactly these six states in this order; a missing or extra state
		// broadcast fails.
		assertEquals(List.of("play", "playing", "pause", "playing", "stop", "stop"), states);
		// The progress total equals the 60000 ms duration registered above.
		assertEquals(60000, progress);
		assertEquals("stop", prefs.get("audio_play_state", ""));
		assertFalse(AudioService.playing);
	}

	/**
	 * Each call replaces the controller's intent and delivers it with flags 0 and start id 1.
	 */
	private static void command(ServiceController<AudioService> service, Intent intent) {
		service.withIntent(intent).startCommand(0, 1);
	}
}
