/*
 * Synchronous HTTP helpers over the Apache client that block the calling thread. get and post
 * return the body decoded as UTF-8 and throw IOException for any status other than 200. download
 * streams a 200 reply into a file. Each call builds its own DefaultHttpClient, so calls share no
 * connection state.
 */
package com.welsazo.android.framework.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpConnecter {

	public static String get(String uri) throws IOException {
		return execute(new HttpGet(uri));
	}

	public static String post(String uri, List<NameValuePair> formparams) throws IOException {
		HttpPost post = new HttpPost(uri);
		if (formparams != null) {
			post.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));
		}
		return execute(post);
	}

	/**
	 * Writes the body of uri into file, through a ".tmp" file beside it.
	 * 
	 * @return true when the file was written
	 */
	public static boolean download(File file, String uri) throws IOException {
		HttpResponse response = new DefaultHttpClient().execute(new HttpGet(uri));
		HttpEntity entity = response.getEntity();
		// A non-200 status or a missing entity returns false, after consuming the entity so its
		// connection is released.
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || entity == null) {
			EntityUtils.consume(entity);
			return false;
		}
		file.getParentFile().mkdirs();
		// The body goes to a .tmp name first, so file only takes its final name once the body is
		// fully written.
		File tmpFile = new File(file.getAbsolutePath() + ".tmp");
		OutputStream out = new FileOutputStream(tmpFile);
		try {
			entity.writeTo(out);
		} finally {
			out.close();
		}
		// A false result here means the rename failed, not the download.
		return tmpFile.renameTo(file);
	}

	private static String execute(HttpUriRequest request) throws IOException {
		HttpResponse response = new DefaultHttpClient().execute(request);
		// The body is read before the status is checked, so the response is drained even when the
		// error is thrown.
		String body = EntityUtils.toString(response.getEntity(), "UTF-8");
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new IOException(request.getURI() + ": " + response.getStatusLine());
		}
		return body;
	}
}
