/*
 * Exercises the utility layer against the local HTTP server from the stubs project. It covers
 * Util's keyed text store over FinalDb, ConfigureUtils' URL and attribute lookups, and
 * DataRequestUtil's get, multipart post and download. The server starts once for the class and
 * gains two routes, echo and form, whose answers show exactly what reached it. Requests complete
 * asynchronously, so the network tests call AppHost.settle() before reading what their callbacks
 * collected.
 */
package com.zenbefen.android.factory.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.zenbefen.android.factory.AppHost;
import com.zenbefen.android.factory.bean.DBListBean;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.db.FinalDb;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

	/**
	 * Expected URLs are built on this base; the configuration's API addresses must point to the
	 * same host and port.
	 */
	private static final String BASE = "http://localhost:18765/";

	@BeforeClass
	public static void serve() throws Exception {
		AppServer server = AppHost.startServer();
		// The echo route answers {"q":"<value>"} with the decoded q parameter.
		server.route("test/echo", ex -> AppServer.json(ex, "{\"q\":\"" + AppServer.query(ex).get("q") + "\"}"));
		server.route("test/form", ex -> {
			Map<String, Object> form = AppServer.form(ex);
			// The form route joins four fields with commas: the number, the text, the uploaded
			// file's bytes read as a string, and the file's name.
			AppServer.json(ex, form.get("is_pm") + "," + form.get("message") + "," + new String((byte[]) form.get("imgs[]"))
					+ "," + form.get("imgs[].filename"));
		});
	}

	@Test
	public void savedTextIsFoundUnderItsKeyAndReplacedBySavingAgain() {
		// create caches stores by path, so the second create returns this same object while its
		// database is open.
		FinalDb fdb = FinalDb.create(RuntimeEnvironment.getApplication(), "t.db", false, 1, null);
		assertNull(Util.find(fdb, DBListBean.class, "getAstrology"));
		Util.save(fdb, DBListBean.class, "3", "getAstrology");
		Util.save(fdb, DBListBean.class, "x", "it's another key");
		// Saving again under "getAstrology" replaces "3" with "7", and a different key keeps its
		// own row.
		Util.save(fdb, DBListBean.class, "7", "getAstrology");
		FinalDb reopened = FinalDb.create(RuntimeEnvironment.getApplication(), "t.db", false, 1, null);
		assertEquals("7", ((DBListBean) Util.find(reopened, DBListBean.class, "getAstrology")).getData());
		assertEquals("x", ((DBListBean) Util.find(reopened, DBListBean.class, "it's another key")).getData());
	}

	@Test
	public void configLookUps() {
		Map<String, String> live = ConfigureUtils.getModuleData("live");
		// getUrl appends the path to the base and adds v=1, giving live/channel_detail?v=1.
		assertEquals(BASE + "live/channel_detail?v=1", ConfigureUtils.getUrl(ConfigureUtils.getApiData("live"), "channel_detail"));
		Map<String, String> params = new HashMap<>();
		params.put("sex", "1");
		// Extra parameters follow v=1 as &name=value, here &sex=1.
		assertEquals(BASE + "userInfo/m_update_baseinfo?v=1&sex=1",
				ConfigureUtils.getUrl(ConfigureUtils.api_map, "userInfo/m_update_baseinfo", params));
		// getMultiValue follows the slash path into the module's attributes and gives the default
		// when a step is missing.
		assertEquals("1", ConfigureUtils.getMultiValue(live, "attrs/isOpenShare", "0"));
		assertEquals("0", ConfigureUtils.getMultiValue(live, "attrs/nothing", "0"));
		assertEquals(35, ConfigureUtils.getMultiNum(live, "attrs/columnHeight", 1));
		assertEquals(40, ConfigureUtils.getMultiNum(live, "attrs/nothing", 40));
		// An unknown module still yields the default, 40.
		assertEquals(40, ConfigureUtils.getMultiNum(ConfigureUtils.getModuleData("no such sign"), "attrs/columnHeight", 40));
		// An empty keyword leaves "keywords=" with nothing after it.
		assertEquals(BASE + "weather/city_list?v=1&keywords=", ConfigureUtils.getWeatherCityUrl(""));
	}

	@Test
	public void answersAndErrorsReachTheMainThread() throws Exception {
		final List<String> got = new ArrayList<>();
		DataRequestUtil requests = DataRequestUtil.getInstance(RuntimeEnvironment.getApplication());
		// %E4%B8%AD is the UTF-8 percent-encoding of 中, which the server echoes back decoded.
		requests.request(BASE + "test/echo?q=%E4%B8%AD", response -> {
			assertSame(Looper.getMainLooper(), Looper.myLooper());
			got.add(response);
		}, error -> got.add("error " + error));
		// A route the server lacks must reach the error callback, on the main looper.
		requests.request(BASE + "test/missing?v=1", response -> got.add("answer " + response), error -> {
			assertSame(Looper.getMainLooper(), Looper.myLooper());
			got.add("error");
		});
		AppHost.settle();
		// Exactly two entries: the echo answer and the error marker.
		assertTrue(got.toString(), got.contains("{\"q\":\"中\"}") && got.contains("error") && got.size() == 2);
	}

	@Test
	public void postSendsTextNumbersAndFilesAsMultipartAndDownLoadSavesTheAnswer() throws Exception {
		File image = File.createTempFile("pic", ".jpg");
		Files.write(image.toPath(), "JPEG".getBytes());
		HashMap<String, Object> params = new HashMap<>();
		// The integer 2 must arrive as the text "2".
		params.put("is_pm", 2);
		params.put("message", "你好");
		params.put("imgs[]", image);
		final List<String> got = new ArrayList<>();
		DataRequestUtil requests = DataRequestUtil.getInstance(RuntimeEnvironment.getApplication());
		// Success and error both add to got, so an error text would break the expected list.
		requests.post(BASE + "test/form", got::add, got::add, params);
		File dir = Files.createTempDirectory("dl").toFile();
		// Downloads the echo answer into dir under the given file name.
		requests.downLoad(BASE + "test/echo?q=png", dir.getPath(), "weather.png", null, null, null);
		AppHost.settle();
		assertEquals("[2,你好,JPEG," + image.getName() + "]", got.toString());
		assertEquals("{\"q\":\"png\"}", new String(Files.readAllBytes(new File(dir, "weather.png").toPath()), "UTF-8"));
	}
}
