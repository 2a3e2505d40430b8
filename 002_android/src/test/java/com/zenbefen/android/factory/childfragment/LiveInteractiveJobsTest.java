/*
 * Drives LiveInteractiveTypeTwoActivity under Robolectric for two channel ids: "1" plays video and
 * "2" plays audio. Each test checks what the user sees and which intents, broadcasts and
 * preferences follow. Screens are opened through the LiveHost helpers, and views are reached by id
 * and often by child position, so reordering a layout's children breaks these tests. The audio
 * test starts AudioService by hand with the intent the screen sent, because the service only runs
 * when the test starts it. It calls idle() between each action and the check on its result.
 */
package com.zenbefen.android.factory.childfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zenbefen.android.factory.childfragment.LiveHost.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenbefen.android.factory.LiveInteractiveTypeTwoActivity;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.service.AudioService;
import com.zenbefen.android.factory.util.SharedPreferenceService;
import com.zenbefen.android.factory.views.VideoViewLayout;

import java.time.LocalDate;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LiveInteractiveJobsTest {
	/**
	 * The Robolectric application. Its shadow queues every service start, and
	 * getNextStartedService takes them off one at a time in the order they were sent.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void programmeListSelectsTheOneOnAirAndPlaysAStartedOneThatIsTapped() throws Exception {
		LiveInteractiveTypeTwoActivity a = open("1").get();
		ListView list = programmes(a);
		int onAir = 0;
		// Scans for the first row whose zhi_play is "1". The loop has no bound of its own, so the
		// channel data must hold an on-air row.
		while (!"1".equals(programme(list, onAir).getZhi_play())) {
			onAir++;
		}
		// The on-air row must carry today's date, taken from LocalDate.now() on the machine
		// running the test.
		assertEquals(LocalDate.now().toString(), programme(list, onAir).getDates());
		// The row is built fresh from the adapter; its last child carries the selected state that
		// marks the on-air programme.
		ViewGroup row = (ViewGroup) list.getAdapter().getView(onAir, null, list);
		assertTrue(row.getChildAt(row.getChildCount() - 1).isSelected());
		VideoViewLayout player = (VideoViewLayout) a.findViewById(R.id.live_video_detail_video_layout);
		// In VideoViewLayout, child 2 is the title and child 0 is the VideoView read further down.
		TextView name = (TextView) player.getChildAt(2);
		String before = name.getText().toString();
		list.performItemClick(null, 4, 4); // three days ago, but not to be shown again
		// Neither tap may change the title: a past row the data forbids replaying, then the last
		// row, which lies in the future.
		list.performItemClick(null, list.getCount() - 1, 0); // tomorrow
		assertEquals(before, name.getText().toString());
		// Row 0 has already aired, so tapping it switches the title and plays its m3u8 with
		// "&rate=720p" appended.
		list.performItemClick(null, 0, 0);
		assertEquals("新闻综合频道 午夜剧场", name.getText().toString());
		assertEquals(programme(list, 0).getM3u8() + "&rate=720p", shadowOf((VideoView) player.getChildAt(0)).getVideoURIString());
	}

	@Test
	public void videoPlaysTheChannelWithFiveTabsSharesAndTurnsToLandscapeAndBack() throws Exception {
		ActivityController<LiveInteractiveTypeTwoActivity> c = open("1");
		LiveInteractiveTypeTwoActivity a = c.get();
		// For channel "1", the fragment in the content frame is the video fragment.
		LiveInteractiveVideoTypeTwoFragment f = (LiveInteractiveVideoTypeTwoFragment) a.getSupportFragmentManager().findFragmentById(android.R.id.content);
		// The action bar is the second child of the first child of the fragment's root view.
		View actionBar = ((ViewGroup) ((ViewGroup) f.getView()).getChildAt(0)).getChildAt(1);
		assertTrue(shows(actionBar, "新闻综合频道"));
		VideoViewLayout player = (VideoViewLayout) a.findViewById(R.id.live_video_detail_video_layout);
		// The player keeps 16:9 using integer division, e.g. width 1080 gives 1080 * 9 / 16 = 607.
		assertEquals(player.getWidth() * 9 / 16, player.getHeight());
		assertTrue(shadowOf((VideoView) player.getChildAt(0)).getVideoURIString().endsWith("live/stream/news.m3u8"));
		for (String title : new String[] { "节目单", "聊天室", "@主持人", "直播主题", "公告" }) {
			assertTrue(title, shows(a.findViewById(R.id.tag_layout), title));
		}
		// Menu entry 3 is share; the started activity is a chooser, and the share intent itself
		// sits in its EXTRA_INTENT.
		f.onMenuClick(3, null);
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("直播分享:新闻综合频道"));

		// fullScreen only requests landscape. The test must switch the qualifiers and call
		// configurationChange itself before the layout hides its action bar and tabs.
		f.fullScreen();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		assertEquals(View.GONE, actionBar.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.pager_layout).getVisibility());
		// In landscape, back returns to portrait instead of finishing the activity.
		a.onBackPressed();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		assertFalse(a.isFinishing());
		RuntimeEnvironment.setQualifiers("+port");
		c.configurationChange();
		assertEquals(View.VISIBLE, actionBar.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.pager_layout).getVisibility());
	}

	@Test
	public void audioPlaysThroughTheServiceAndItsButtonAndSeekBarFollowIt() throws Exception {
		ActivityController<LiveInteractiveTypeTwoActivity> c = open("2");
		LiveInteractiveTypeTwoActivity a = c.get();
		// For channel "2", the radio title must appear somewhere in the window.
		assertTrue(shows(a.getWindow().getDecorView(), "交通广播"));
		// Opening the audio screen starts AudioService with state "play" and the stream URL.
		Intent play = shadowOf(app).getNextStartedService();
		assertEquals("play", play.getStringExtra("state"));
		assertTrue(play.getStringExtra("url").endsWith("live/stream/traffic.m3u8"));
		// Registers the stream with Robolectric's media player as 60000 ms long with no
		// preparation delay, so the service can prepare it at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(play.getStringExtra("url")), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Builds the service from the screen's own intent and runs one start command.
		Robolectric.buildService(AudioService.class, play).create().startCommand(0, 1);
		idle();
		ImageView button = (ImageView) a.findViewById(R.id.play_pause_btn);
		assertEquals(R.drawable.live_radio_button_play_on, shadowOf(button.getDrawable()).getCreatedFromResId());
		button.performClick();
		idle();
		// The first click sends "pause" and shows the off drawable; the second sends "playing" to
		// resume.
		assertEquals("pause", shadowOf(app).getNextStartedService().getStringExtra("state"));
		assertEquals(R.drawable.live_radio_button_play_off, shadowOf(button.getDrawable()).getCreatedFromResId());
		button.performClick();
		idle();
		assertEquals("playing", shadowOf(app).getNextStartedService().getStringExtra("state"));
		// The seek bar takes position as a percentage of total: 30 * 100 / 120 = 25. The telephone
		// broadcast then turns the button off.
		app.sendBroadcast(new Intent(app.getPackageName() + ".progress").putExtra("position", 30L).putExtra("total", 120L));
		app.sendBroadcast(new Intent(app.getPackageName() + ".telephone"));
		idle();
		assertEquals(25, ((SeekBar) a.findViewById(R.id.seekbar)).getProgress());
		assertEquals(R.drawable.live_radio_button_play_off, shadowOf(button.getDrawable()).getCreatedFromResId());

		ListView list = programmes(a);
		int onAir = 0;
		while (!"1".equals(programme(list, onAir).getZhi_play())) {
			onAir++;
		}
		// Tapping the row already playing must start no service at all.
		list.performItemClick(null, onAir, 0); // the programme playing goes on
		idle();
		assertNull(shadowOf(app).getNextStartedService());
		list.performItemClick(null, 0, 0);
		idle();
		// Unlike video, the audio URL is the bare m3u8, with no rate suffix.
		assertEquals(programme(list, 0).getM3u8(), shadowOf(app).getNextStartedService().getStringExtra("url"));
		SharedPreferenceService prefs = SharedPreferenceService.getInstance(app);
		// The programme id and channel id are stored under these keys, spelled exactly as the app
		// spells them.
		assertEquals(programme(list, 0).getId(), prefs.get("live_play_id", ""));
		assertEquals("2", prefs.get("live_play_chinnal_id", ""));

		((LiveInteractiveAudioTypeTwoFragment) a.getSupportFragmentManager().findFragmentById(android.R.id.content)).onMenuClick(3, null);
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("直播分享:交通广播"));
		// Leaving the screen after a programme was started shows the audio_playing_tip toast.
		c.pause().stop().destroy();
		assertEquals(app.getString(R.string.audio_playing_tip), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void videoAndAudioComeBackWhenTheSystemRecreatesTheScreen() throws Exception {
		// For each channel, recreate mimics the system rebuilding the activity. The rebuilt
		// fragment must show the channel title again.
		for (String[] channel : new String[][] { { "1", "新闻综合频道" }, { "2", "交通广播" } }) {
			ActivityController<LiveInteractiveTypeTwoActivity> c = open(channel[0]);
			c.recreate();
			settle();
			// The activity is fetched again from the controller because recreate replaces the
			// instance.
			Fragment f = c.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
			assertTrue(shows(f.getView(), channel[1]));
		}
	}

	@Test
	public void topicAndNoticeTabsShowTheChannelsTopicAndNotices() throws Exception {
		LiveInteractiveTypeTwoActivity a = open("1").get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
		// Page 3 is the topic tab and page 4 the notices. settle lets each page load before it is
		// read.
		pager.setCurrentItem(3);
		settle();
		assertTrue(shows(pager, "城市新闻大家谈"));
		assertTrue(shows(pager, "主持人：李明"));
		// Loading the topic fills the static comperebean on the chat fragment. It is shared across
		// the screen's fragments and outlives this activity.
		assertEquals("李明", LiveInteractiveChatTypeTwoFragment.comperebean.getUsername());
		pager.setCurrentItem(4);
		settle();
		ListView notices = (ListView) a.findViewById(R.id.notice_list);
		assertEquals(2, notices.getCount());
		// Each notice row is a map, and its title sits under the "title" key.
		assertEquals("节目调整", ((Map<?, ?>) notices.getItemAtPosition(0)).get("title"));
	}
}
