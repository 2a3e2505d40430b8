/*
 * Tests of the chat fragment inside the live screen. open chooses a channel and tab through
 * LiveHost, then keeps the root view of the chat fragment whose private flag matches the tab. The
 * helpers read that view, its ListView and the adapter. Time passes by idling the main looper and
 * settling AppHost, which lets the fragment's polling run. Another user is simulated by posting
 * straight to the server, the geocoder is shadowed in one test, and ShadowMediaPlayer drives audio
 * playback.
 */
package com.zenbefen.android.factory.childfragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.factory.AppHost;
import com.zenbefen.android.factory.LiveInteractiveTypeTwoActivity;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.LiveInteractiveMessageBean;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ListViewLayout;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LiveInteractiveChatTypeTwoFragmentTest {

	/**
	 * Kept so tests can pause and resume the live screen to check that polling continues.
	 */
	private ActivityController<LiveInteractiveTypeTwoActivity> host;
	private LiveInteractiveTypeTwoActivity activity;
	/**
	 * Root view of the chat fragment chosen by open. Every view lookup goes through it.
	 */
	private View chat;

	@BeforeClass
	public static void serve() throws Exception {
		AppHost.startServer();
	}

	/** Android's geocoder, knowing the address of one place. */
	@Implements(Geocoder.class)
	public static class PeoplesSquare {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address place = new Address(Locale.CHINA);
			place.setAddressLine(0, "上海市黄浦区人民大道");
			return List.of(place);
		}
	}

	/** The chat of channel 1's room: shown, pulled, polled, and a message with everything sent. */
	@Test
	@Config(shadows = PeoplesSquare.class)
	public void roomShowsPullsPollsAndSends() throws Exception {
		open("1", 1);
		// The room opens with 5 messages. A pull then loads older ones, giving 10, with the oldest
		// at position 0.
		assertEquals(5, count());
		assertEquals("明天见", message(4).getMessage());
		pull();
		assertEquals(10, count());
		assertEquals("主持人晚上好！", message(0).getMessage());
		host.pause();
		// A minute passes while paused. After resume, the next poll must still bring in a message
		// posted meanwhile.
		wait(60);
		host.resume(); // polling goes on
		post("is_pm=2&message=" + URLEncoder.encode("另一位网友来了", "UTF-8"));
		wait(60); // the next poll
		assertEquals("另一位网友来了", message(count() - 1).getMessage());

		// An empty token counts as logged out. Sending shows the login toast and then the
		// no_module toast.
		Variable.SETTING_USER_TOKEN = "";
		this.<EditText>view(R.id.input).setText("你好");
		view(R.id.send_btn).performClick();
		assertTrue(ShadowToast.showedToast("请先登录"));
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.no_module)));

		Variable.SETTING_USER_TOKEN = "token-1";
		view(R.id.reply_emoji).performClick();
		((GridView) ((ViewGroup) view(R.id.emoji_layout)).getChildAt(0)).performItemClick(null, 0, 0);
		view(R.id.camera_btn).performClick();
		ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// The photo is written to the path the camera intent asked for, so the RESULT_OK reply
		// needs no data intent.
		Files.write(Paths.get(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), new byte[] { 1, 2, 3 });
		shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// GPS is enabled with a known fix, and the shadowed geocoder turns it into the address
		// checked after sending.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		view(R.id.location_btn).performClick();
		view(R.id.audio_btn).performClick();
		View record = view(R.id.record_btn);
		assertEquals(View.VISIBLE, record.getVisibility());
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		byte[] clip = { 9, 8, 7, 6 };
		// The recorder's target path is read by reflection and filled with known bytes. Three
		// seconds then pass before release, so the duration sent is "3".
		Files.write(Paths.get((String) ReflectionHelpers.getField(record, "savePath")), clip);
		wait(3);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		for (int marker : new int[] { R.id.photo_selected, R.id.location_selected, R.id.audio_selected }) {
			assertEquals(View.VISIBLE, view(marker).getVisibility());
		}

		view(R.id.send_btn).performClick();
		// Settles the upload and send, after which the input and the audio marker are cleared.
		AppHost.settle();
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", this.<EditText>view(R.id.input).getText().toString());
		assertEquals(View.GONE, view(R.id.audio_selected).getVisibility());
		LiveInteractiveMessageBean sent = message(count() - 1);
		assertEquals("\uD83D\uDE00你好", sent.getMessage());
		assertEquals("3", sent.getAudio_duration());
		assertEquals("上海市黄浦区人民大道", sent.getLocation());
		// The server's image and audio URLs must serve back exactly the bytes written for them.
		assertArrayEquals(new byte[] { 1, 2, 3 }, fetch(sent.getImg_url()));
		assertArrayEquals(clip, fetch(sent.getAudio_url()));

		// tapping the clip prepares it in the background and plays it, tapping again pauses it
		final List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Registers a 3000 ms clip with a 500 ms preparation delay for that source. The player is
		// therefore still PREPARING after idle and playing after one more second.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sent.getAudio_url()), new ShadowMediaPlayer.MediaInfo(3000, 500));
		View row = list().getAdapter().getView(count() - 1, null, list());
		row.findViewById(R.id.chat_item_audio).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MediaPlayer player = players.get(0);
		assertEquals(DataSource.toDataSource(sent.getAudio_url()), shadowOf(player).getDataSource());
		assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player).getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(player.isPlaying());
		// Passing the old row as convertView rebinds the same views, and a second tap on the clip
		// pauses it.
		list().getAdapter().getView(count() - 1, row, list()).findViewById(R.id.chat_item_audio).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(player.isPlaying());

		// a place taken and then removed is not sent
		view(R.id.location_btn).performClick();
		// Tapping location again while a place is selected asks for confirmation; the positive
		// button removes the place.
		view(R.id.location_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		this.<EditText>view(R.id.input).setText("再见");
		view(R.id.send_btn).performClick();
		AppHost.settle();
		assertEquals("再见", message(count() - 1).getMessage());
		// The removed place is not sent, and the message has an empty location.
		assertEquals("", message(count() - 1).getLocation());
	}

	/** The host chat shows its messages and the host; what is sent to the host waits for review. */
	@Test
	public void hostChatWaitsForReview() throws Exception {
		open("1", 2);
		assertEquals(3, count());
		// The host panel appears only after the next poll, 60 s on.
		wait(60); // the next poll shows the host that the topic tab found
		assertEquals(View.VISIBLE, view(R.id.compere_layout).getVisibility());
		assertEquals("李明", this.<TextView>view(R.id.compere_name).getText().toString());
		Variable.SETTING_USER_TOKEN = "token-1";
		this.<EditText>view(R.id.input).setText("想听老歌");
		view(R.id.send_btn).performClick();
		AppHost.settle();
		assertEquals("发送成功,请等待审核", ShadowToast.getTextOfLatestToast());
		assertEquals("", this.<EditText>view(R.id.input).getText().toString());
		// A message to the host goes to review: the toast says so, and the list count is
		// unchanged.
		assertEquals(3, count());
	}

	/** Nothing to show gives the failure view; no position gives the location toast. */
	@Test
	public void failures() throws Exception {
		open("2", 2); // channel 2 has no host chat open
		ListViewLayout layout = view(R.id.live_chat_list_layout);
		// In ListViewLayout, child 1 is the ListView and child 2 the failure view. With nothing to
		// show, only the failure view is visible.
		assertEquals(View.VISIBLE, layout.getChildAt(2).getVisibility());
		assertEquals(View.GONE, list().getVisibility());

		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// With location disabled, tapping the button gives the failure toast and no marker.
		shadowOf(lm).setLocationEnabled(false);
		view(R.id.location_btn).performClick();
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, view(R.id.location_selected).getVisibility());
	}

	/** Opens the live screen of the channel and the chat tab (1 the room, 2 the host chat). */
	private void open(String channel, int tab) throws Exception {
		host = LiveHost.open(channel);
		activity = host.get();
		LiveHost.tab(activity, tab).performClick();
		LiveHost.settle();
		// Chat fragments are children of the fragment in android.R.id.content. The one whose
		// isPrivate equals (tab == 2) is kept.
		Fragment screen = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		for (Fragment f : screen.getChildFragmentManager().getFragments()) {
			if (f instanceof LiveInteractiveChatTypeTwoFragment && (tab == 2) == (Boolean) ReflectionHelpers.getField(f, "isPrivate")) {
				chat = f.getView();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T view(int id) {
		return (T) chat.findViewById(id);
	}

	private ListView list() {
		return (ListView) this.<ListViewLayout>view(R.id.live_chat_list_layout).getChildAt(1);
	}

	private int count() {
		return list().getAdapter().getCount();
	}

	private LiveInteractiveMessageBean message(int position) {
		return (LiveInteractiveMessageBean) list().getAdapter().getItem(position);
	}

	/** Scrolls the list to its top and pulls it down. */
	private void pull() throws Exception {
		// Jumps to the top so the following drag counts as a pull-down and not a scroll.
		list().setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		View layout = view(R.id.live_chat_list_layout);
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// One DOWN at y 10 and an UP at y 400, a 390 px pull with no moves between.
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
		AppHost.settle();
	}

	private void wait(int seconds) throws Exception {
		// Advancing the clock fires the poll timers, and settle waits for the requests they send.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		AppHost.settle();
	}

	/** Another user posts to room 101. */
	private static void post(String form) throws Exception {
		// Posts a form straight to the server's replay endpoint for room 101, bypassing the app,
		// and requires HTTP 200.
		HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:" + AppServer.PORT + "/live/replay_message?chatroom_id=101").openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(form.getBytes("UTF-8"));
		assertEquals(200, conn.getResponseCode());
	}

	private static byte[] fetch(String url) throws Exception {
		// Reads the whole response body, so the uploaded bytes can be compared.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
