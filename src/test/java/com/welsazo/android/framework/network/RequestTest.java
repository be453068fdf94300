/*
 * Runs Request against a local SampleServer on the port it reports, recording each callback as a
 * line of text. The test checks that a code-1 envelope reaches onSuccess for both GET and POST,
 * and that a code-0 envelope reaches onFailure with its message. The icon path and a stopped
 * server both reach onFailure with a null map.
 */
package com.welsazo.android.framework.network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

import stub.SampleServer;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

	private final List<String> results = new ArrayList<String>();

	private void run(String uri, String method) {
		new Request(uri, method, new ArrayList<NameValuePair>()) {
			protected void onSuccess(Map<?, ?> map) {
				// Records the code and whether data prints as a list that starts with a map.
				results.add("success " + map.get("code") + " " + map.get("data").toString().startsWith("[{"));
			}

			protected void onFailure(Map<?, ?> map) {
				// A null map stands for a reply that gave no envelope, or no reply at all.
				results.add(map == null ? "failure null" : "failure " + map.get("code") + " " + map.get("message"));
			}
		}.run();
	}

	@Test
	public void envelopeCodeDecidesSuccessOrFailure() throws Exception {
		SampleServer server = new SampleServer(0, new File("stubs/server/samples"));
		String base = "http://localhost:" + server.getPort() + "/strokepainting/";
		run(base + "list", "get");
		run(base + "list", "post");
		run(base + "validate?key=k&imei=1", "get");
		// This reply yields no envelope, so it is recorded as "failure null".
		run(base + "icon/1", "get");
		server.stop();
		// The server is already stopped, so the connection fails and onFailure again gets null.
		run(base + "list", "get");
		assertEquals(Arrays.asList("success 1 true", "success 1 true",
				"failure 0 the key is not valid for this device", "failure null", "failure null"), results);
	}
}
