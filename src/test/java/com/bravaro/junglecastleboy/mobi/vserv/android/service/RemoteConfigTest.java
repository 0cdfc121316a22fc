/*
 * Checks VservConfigFetcher against a loopback HTTP server, then how values stored in
 * get_config_prefrence steer the start and exit ads. fetch calls run() directly on the test
 * thread, so whatever it stores is committed before fetch returns.
 */
package com.bravaro.junglecastleboy.mobi.vserv.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;

import com.bravaro.junglecastleboy.AppTest;
import com.bravaro.junglecastleboy.MainActivity;
import com.bravaro.junglecastleboy.ShadowSettings;
import com.bravaro.junglecastleboy.mobi.vserv.android.ads.VservAdActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RemoteConfigTest extends AppTest{

	private static SharedPreferences config(){
		return preferences("get_config_prefrence");
	}

	/** Fetches the config from a loopback server that answers with the given reply. */
	private static void fetch(final String reply) throws Exception{
		// Port 0 lets the system pick a free port, read back for the URL below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/config.json", exchange -> {
			// The length is counted in chars, which equals the byte count for the ASCII replies
			// used here.
			exchange.sendResponseHeaders(200, reply.length());
			OutputStream out = exchange.getResponseBody();
			out.write(reply.getBytes("UTF-8"));
			out.close();
		});
		server.start();
		try{
			// ShadowSettings swaps this URL in when the wrapper puts configUrl into the bundle the
			// fetcher reads.
			ShadowSettings.SETTINGS.put("configUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/config.json");
			new VservConfigFetcher(Robolectric.buildActivity(VservServiceManager.class).create().get()).run();
		}finally{
			server.stop(0);
		}
	}

	@Test
	public void fetcherStoresBothValues() throws Exception{
		fetch("{\"117\": false, \"adposition\": 2}");
		assertFalse(config().getBoolean("117", true));
		assertEquals(2, config().getInt("adposition", -1));
	}

	@Test
	public void brokenOrEmptyReplyStoresNothing() throws Exception{
		fetch("not a config");
		// A non-boolean 117 throws before commit and {} holds neither key, so no reply stores
		// anything.
		fetch("{\"117\": \"maybe\"}");
		fetch("{}");
		assertEquals(0, config().getAll().size());
	}

	@Test
	public void storedConfigDecidesTheAds() throws Exception{
		// adposition, then whether the start ad and the exit ad show
		Object[][] cases = {{1, true, false}, {2, false, true}, {3, true, true}};
		for(Object[] adCase : cases){
			config().edit().putInt("adposition", (Integer) adCase[0]).commit();
			// showAdOnlyAtStart is on, yet adposition 2 and 3 expect the exit ad, so the stored
			// position decides here.
			launch("showAdOnlyAtStart", "true");
			if((Boolean) adCase[1]){
				assertEquals(VservAdActivity.class, top().getClass());
				app.step("Close");
			}
			assertEquals(MainActivity.class, top().getClass());
			app.step("back");
			assertEquals((Boolean) adCase[2] ? VservAdActivity.class : null, top() == null ? null : top().getClass());
		}
		
		// adposition 3 from the last pass is still stored, but 117 false is expected to turn off
		// both ads.
		config().edit().putBoolean("117", false).commit();
		launch();
		assertEquals(MainActivity.class, top().getClass());
		app.step("back");
		assertNull(top());
	}
}
