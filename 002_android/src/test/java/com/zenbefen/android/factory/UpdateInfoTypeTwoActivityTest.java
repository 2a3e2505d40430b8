/*
 * Robolectric tests drive the profile-editing activity through its dialogs and pickers. The
 * activity is started with the intent the user centre would build, against the local server that
 * AppHost starts once per class. Helpers find views by resource name, fill and submit the nickname
 * dialog, read back the user_info row the activity stores in FinalDb, and collect views of one
 * type from a tree. Each edit is followed by AppHost.settle(), so the server's answer has arrived
 * before a test checks the screen, a toast or the stored JSON.
 */
package com.zenbefen.android.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.UserJsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;

import net.tsz.afinal.db.FinalDb;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateInfoTypeTwoActivityTest {

	/**
	 * Runs once before any test of the class, because open, saved and the avatar check all rely on
	 * this server answering.
	 */
	@BeforeClass
	public static void server() throws Exception {
		AppHost.startServer();
	}

	/** Opened as the user centre opens it: Go2Util's intent with the bean and type extras. */
	private static Activity open(String plats, String hasPwd) throws Exception {
		// Keys are single-quoted, in the form UserJsonUtil.getSettingList accepts. plats is
		// spliced inside the bind_plats brackets, so "" gives an empty array and
		// open("{type:'qq'}", "0") gives bind_plats:[{type:'qq'}].
		String json = "[{nick_name:'阿明',sex:'女',birthday:'1991-2-3',is_exist_password:'" + hasPwd + "',bind_plats:[" + plats + "]}]";
		Bundle extra = new Bundle();
		extra.putSerializable("bean", UserJsonUtil.getSettingList(json).get(0));
		extra.putString("type", "1");
		Intent intent = Go2Util.getIntent(RuntimeEnvironment.getApplication(), Go2Util.join("user_center", "UpdateInfoTypeTwo", null), extra);
		// setup() takes the activity through create, start and resume, so its views are already
		// filled from the bean when it is returned.
		return Robolectric.buildActivity(UpdateInfoTypeTwoActivity.class, intent).setup().get();
	}

	/**
	 * Resolves the id by name through getIdentifier, so helpers work with plain strings. The
	 * generic return is an unchecked cast, so a wrong expected type fails at the caller's
	 * assignment.
	 */
	private static <T extends View> T view(Activity a, String id) {
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	private static String text(Activity a, String id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	/**
	 * The dialog's own view is cast straight to EditText, so the nickname dialog's custom view
	 * must be the input itself.
	 */
	private static void nickname(Activity a, String name) throws InterruptedException {
		view(a, "update_nickname_layout").performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the request the positive button starts, so the toast and stored data are in
		// place when the caller asserts.
		AppHost.settle();
	}

	private static String saved() {
		// Opens the same database the app uses, by the same constants, to read what the activity
		// persisted rather than what it shows.
		FinalDb fdb = FinalDb.create(RuntimeEnvironment.getApplication(), Variable.DATABASE_NAME, Variable.IS_DEBUG, Variable.DATABASE_VERSION, null);
		// Returns the raw stored JSON text, so callers can only check for substrings in it.
		return ((DBListBean) Util.find(fdb, DBListBean.class, "user_info")).getData();
	}

	/**
	 * Depth-first and in layout order, which the birthday step depends on when it picks wheels and
	 * buttons by position. A view that matches is added and not searched further, so a matching
	 * ViewGroup's children are skipped.
	 */
	private static <T extends View> List<T> all(View root, Class<T> type, List<T> found) {
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				all(((ViewGroup) root).getChildAt(i), type, found);
			}
		}
		return found;
	}

	@Test
	public void editsNicknameSexBirthdayAndAvatarOnTheServer() throws Exception {
		// Three bindings and no password. The binding list below gets one child per binding,
		// giving 3.
		Activity a = open("{type:'shouji'},{type:'qq'},{type:'other'}", "0");
		assertEquals("阿明", text(a, "update_nick_tv"));
		assertEquals("女", text(a, "update_sex_tv"));
		assertEquals("1991-2-3", text(a, "update_brith_tv"));
		assertEquals(3, ((ViewGroup) view(a, "update_bind_item")).getChildCount());

		nickname(a, "新名字");
		assertTrue(ShadowToast.showedToast("修改成功"));
		assertTrue(saved().contains("新名字"));

		view(a, "update_sex_layout").performClick();
		// Picks the first entry of the sex list dialog.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		AppHost.settle();
		assertEquals("男", text(a, "update_sex_tv"));
		// Checks the quoted key and value together, so a match on some other field containing the
		// same character does not count.
		assertTrue(saved().contains("\"sex\":\"男\""));

		view(a, "update_brithday_layout").performClick();
		View dates = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		List<NumberPicker> wheels = all(dates, NumberPicker.class, new ArrayList<NumberPicker>());
		// The activity turns wheel values 60, 4 and 9 into the date 1990-5-10, as the assertion
		// below checks. The wheels are used in the order the tree walk finds them.
		wheels.get(0).setValue(60);
		wheels.get(1).setValue(4);
		wheels.get(2).setValue(9);
		// In layout order the second Button in the date dialog is the one that confirms the
		// choice.
		all(dates, Button.class, new ArrayList<Button>()).get(1).performClick();
		AppHost.settle();
		assertEquals("1990-5-10", text(a, "update_brith_tv"));
		assertTrue(saved().contains("1990-5-10"));
		// Confirming must also close the date dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		view(a, "update_head_layout").performClick();
		// Tapping the avatar row must start a content picker for a result, not take a photo.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A real 300 by 200 PNG is written, so the activity has an image it can decode from the
		// returned file URI.
		File image = new File(a.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		AppHost.settle();
		// A second settle lets work queued during the first one finish before the server's copy is
		// read.
		AppHost.settle();
		try (InputStream served = new URL(Variable.SETTING_USER_AVATAR).openStream()) {
			// ISO-8859-1 maps every byte to exactly one char. Comparing the two strings therefore
			// compares the avatar.jpg bytes the activity wrote with the bytes now served at
			// SETTING_USER_AVATAR.
			assertEquals(new String(Files.readAllBytes(new File(a.getCacheDir(), "avatar.jpg").toPath()), "ISO-8859-1"),
					new String(served.readAllBytes(), "ISO-8859-1"));
		}
	}

	@Test
	public void nicknameNeedsTextAndConnectionAndShowsTheServersError() throws Exception {
		Activity a = open("", "0");
		nickname(a, "");
		assertTrue(ShadowToast.showedToast("昵称不能为空"));
		// Seventeen characters, one over the 16 allowed by the toast message checked next.
		nickname(a, "一二三四五六七八九十一二三四五六七");
		assertTrue(ShadowToast.showedToast("昵称需为1到16个字"));
		// A null active network makes the activity see no connection. The nickname is then
		// rejected with the no_connection string.
		shadowOf((ConnectivityManager) a.getApplication().getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		nickname(a, "离线");
		assertTrue(ShadowToast.showedToast(a.getString(R.string.no_connection)));
	}

	@Test
	public void passwordRowFollowsPasswordAndBindings() throws Exception {
		// With only qq and weixin bindings and no password, the password row is hidden. An email
		// binding shows the row with one label, and is_exist_password "1" shows it with the other.
		assertEquals(View.GONE, view(open("{type:'qq'},{type:'weixin'}", "0"), "update_pwd_layout").getVisibility());
		passwordRow(open("{type:'email'}", "0"), "设置密码");
		passwordRow(open("", "1"), "修改密码");
	}

	/** The password module is not part of this project: the row says so when tapped. */
	private static void passwordRow(Activity a, String label) {
		assertEquals(View.VISIBLE, view(a, "update_pwd_layout").getVisibility());
		assertEquals(label, text(a, "update_pwd_tv"));
		view(a, "update_pwd_layout").performClick();
		assertEquals(a.getString(R.string.no_module), ShadowToast.getTextOfLatestToast());
		// No activity is started when the row is tapped; the toast is the only response.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void backAsksAndOnlyGiveUpCloses() throws Exception {
		Activity a = open("", "0");
		a.onBackPressed();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// The positive button carries the keep-editing label and leaves the activity open. The
		// negative button is the one that finishes it.
		assertEquals("继续编辑", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle();
		assertFalse(a.isFinishing());
		a.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.settle();
		assertTrue(a.isFinishing());
	}
}
