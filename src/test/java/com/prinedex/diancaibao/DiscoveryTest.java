package com.prinedex.diancaibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obritix.util.NetUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Splash's multicast query fills HOST and PORT only while no host is configured. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest extends AppTestSupport {

	@Test
	public void replyIsSavedOnlyWhileTheHostIsUnset() throws Exception {
		// Asserts that the route chosen for the group uses the loopback device, so the multicast
		// query cannot leave this machine.
		Process route = new ProcessBuilder("ip", "route", "get", GROUP).redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(route.getInputStream())).readLine();
		assertTrue("multicast to " + GROUP + " must stay on this machine: as root, run "
				+ "`ip route replace " + GROUP + "/32 dev lo` (got: " + line + ")",
				line != null && line.contains(" dev lo "));
		assertEquals(GROUP, System.getProperty("diancaibao.group"));
		// get() without setup runs no lifecycle, so only the threads started below send a query.
		Splash splash = Robolectric.buildActivity(Splash.class).get();

		Splash.ServerDiscoveryThread query = splash.new ServerDiscoveryThread();
		query.start();
		query.join(10000);
		assertEquals("127.0.0.1", NetUtil.getHost());
		assertEquals("" + port, NetUtil.getPort());

		NetUtil.putStringString("HOST", "localhost");
		NetUtil.putStringString("PORT", "1");
		query = splash.new ServerDiscoveryThread();
		query.start();
		query.join(10000);
		assertEquals("localhost", NetUtil.getHost());
		assertEquals("1", NetUtil.getPort());
	}
}
