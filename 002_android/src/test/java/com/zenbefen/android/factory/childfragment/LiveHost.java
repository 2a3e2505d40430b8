/*
 * Helpers shared by the live-screen tests in this package. open starts the AppHost server, builds
 * LiveInteractiveTypeTwoActivity from Go2Util's intent with the channel as its id, and settles.
 * The other helpers read parts of that activity or wait for it.
 */
package com.zenbefen.android.factory.childfragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.factory.AppHost;
import com.zenbefen.android.factory.LiveInteractiveTypeTwoActivity;
import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.bean.LiveProgramBean;
import com.zenbefen.android.factory.util.Go2Util;

import java.time.Duration;
import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Opens the live screen of a channel as Go2Util does, against the stand-in server. */
class LiveHost {
	static ActivityController<LiveInteractiveTypeTwoActivity> open(String channel) throws Exception {
		AppHost.startServer();
		Intent intent = Go2Util.getIntent(RuntimeEnvironment.getApplication(),
				Go2Util.join("live", "LiveInteractiveTypeTwo", Collections.singletonMap("id", channel)), null);
		// setup() runs the activity up to resumed, which sends the first requests that settle then
		// waits for.
		ActivityController<LiveInteractiveTypeTwoActivity> c = Robolectric.buildActivity(LiveInteractiveTypeTwoActivity.class, intent).setup();
		settle();
		return c;
	}

	/** Answers, then the frames that lay out the pages they bring. */
	static void settle() throws Exception {
		// Four rounds, each settling requests and then running 100 ms of frames. An answer can lay
		// out pages that send requests of their own, and the loop gives up to four such waves.
		for (int i = 0; i < 4; i++) {
			AppHost.settle();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ListView programmes(LiveInteractiveTypeTwoActivity a) {
		// Assumes the program_list container's first child is the ListView.
		return (ListView) ((ViewGroup) a.findViewById(R.id.program_list)).getChildAt(0);
	}

	static LiveProgramBean programme(ListView list, int position) {
		return (LiveProgramBean) list.getItemAtPosition(position);
	}

	/** Whether a shown view under v has this text. */
	static boolean shows(View v, String text) {
		// A view counts when it or any descendant has exactly this text. The whole result is
		// dropped unless v itself is shown, and isShown also checks every ancestor.
		boolean found = v instanceof TextView && text.equals(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			found |= shows(((ViewGroup) v).getChildAt(i), text);
		}
		return found && v.isShown();
	}

	static View tab(LiveInteractiveTypeTwoActivity a, int position) {
		// Tabs are the children of tag_layout in order, so a position picks one tab.
		return ((ViewGroup) a.findViewById(R.id.tag_layout)).getChildAt(position);
	}
}
