/*
 * Runs queued painting downloads one at a time in a background service. actionStart starts the
 * service once, guarded by hasStarted. onStart calls doDownloadJob, which takes the first
 * OnlineObj from DownloadHelper and runs a DownloadObjZip task through RequestExecutor.doAsync, or
 * stops the service when it gets none. The task downloads a zip to a temp file, unpacks it into
 * the painting folder for its id and reports each stage to mHandler. The handler turns each stage
 * into a broadcast carrying the id, and after a success or an error it calls doDownloadJob again,
 * so the queue is drained in order until it is empty.
 */
package com.welsazo.android.strokepaintingcenter;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.welsazo.android.framework.log.LogDebugger;
import com.welsazo.android.framework.network.RequestExecutor;
import com.welsazo.android.framework.util.FileUtil;
import com.welsazo.android.framework.util.ZipUtil;
import com.welsazo.android.strokepaintingcenter.env.Config;
import com.welsazo.android.strokepaintingcenter.model.OnlineObj;
import com.welsazo.android.strokepaintingcenter.util.DownloadHelper;
import com.welsazo.android.strokepaintingcenter.util.LocalObjUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadService extends Service {
	
	public static final String BROADCAST_DOWNLOAD_SUCCESS = "com.welsazo.android.strokepaintingcenter.DOWNLOAD_SUCCESS";
	public static final String BROADCAST_DOWNLOAD_ERROR = "com.welsazo.android.strokepaintingcenter.DOWNLOAD_ERROR";
	public static final String BROADCAST_DOWNLOAD_START = "com.welsazo.android.strokepaintingcenter.DOWNLOAD_START";
	public static final String BROADCAST_DOWNLOAD_PERCENTAGE = "com.welsazo.android.strokepaintingcenter.DOWNLOAD_PERCENTAGE";
	
	private static final int MSG_DOWNLOAD_START = 1000;
	private static final int MSG_DOWNLOAD_SUCCESS = 1001;
	private static final int MSG_DOWNLOAD_ERROR = 1002;
	private static final int MSG_DOWNLOAD_PERCENTAGE = 1003;
	
	/**
	 * Static so that actionStart can tell whether a run is in progress. It is set when the service
	 * is started and cleared only in doStop, when no object is left.
	 */
	private static boolean hasStarted = false;

	@Override
	public void onCreate() {
		super.onCreate();
		LogDebugger.println("DownloadService: Creating service");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Synchronized so two concurrent callers cannot both see false and start the service twice;
	 * later calls while a run is active start nothing new.
	 */
	public static synchronized void actionStart(Context ctx, OnlineObj obj) {
		if (hasStarted == false) {
			LogDebugger.println("DownloadService:actionStart()");
			
			Intent i = new Intent(ctx, DownloadService.class);
			ctx.startService(i);
			hasStarted = true;
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		doDownloadJob();
		
	}	
	
	/**
	 * Runs on the main thread, both from onStart and from mHandler after each item finishes.
	 */
	private void doDownloadJob() {
		OnlineObj saveObj = DownloadHelper.getFirstObj();
		if (saveObj == null) {
			doStop();
		} else {
			// Example: an object with id 12 is fetched to FILE_LOCAL_TEMP/12.zip and unpacked into
			// FILE_LOCAL_PAINTING/12.
			File file = new File(Config.FILE_LOCAL_TEMP, saveObj.getId() + ".zip");
			RequestExecutor.doAsync(new DownloadObjZip(saveObj.getId(), file, saveObj.getZipfile()));
		}	
	}
	
	private void doStop() {
		hasStarted = false;
		stopSelf();
	}
	
	private class DownloadObjZip implements Runnable {
		
		private String id;
		private File file;
		private String uri;
		
		public DownloadObjZip(String id, File file, String uri) {
			this.id = id;
			this.file = file;
			this.uri = uri;
		}

		@Override
		public void run() {
			try {
				sendMessage(MSG_DOWNLOAD_START, id);
				if (download(id, file, uri)) {
					try {
						// Any earlier copy of this painting is deleted first so the unpacked files
						// replace it. A failure here is only logged, and unpacking still goes
						// ahead.
						FileUtil.recursiveRemoveDir(new File(Config.FILE_LOCAL_PAINTING, id));
					} catch (Exception e) {
						LogDebugger.exception(e.getMessage());
					}
					ZipUtil.upZipFile(file, 
							new File(Config.FILE_LOCAL_PAINTING, id));
					file.delete();

					// 更新
					LocalObjUtil.updateLocalObjs();
					// On every path, including the exception path, the id is removed from
					// DownloadHelper before the message that makes the handler call doDownloadJob
					// again.
					DownloadHelper.removeObjById(id);
					sendMessage(MSG_DOWNLOAD_SUCCESS, id);
				} else {
					DownloadHelper.removeObjById(id);
					sendMessage(MSG_DOWNLOAD_ERROR, id);
				}
			} catch(Exception e) {
				// Any exception, including an IOException rethrown by download, is handled like a
				// failed download, so the loop moves on to the next item.
				e.printStackTrace();
				DownloadHelper.removeObjById(id);
				sendMessage(MSG_DOWNLOAD_ERROR, id);
			} 
		}
		
		private boolean download(String id, File file, String url) throws IOException {
			
			// Returns false when the target path is an existing directory; otherwise it makes sure
			// the parent folder exists.
			if (file.exists() && file.isDirectory()) {

				return false;
			} else {
				file.getParentFile().mkdirs();
			}
			// Bytes go to a .tmp sibling and are renamed onto the target only after the whole body
			// has been read, so an interrupted transfer does not leave a partial file at the zip
			// path.
			File tmpFile = new File(file.getAbsolutePath() + ".tmp");

			InputStream in = null;
			BufferedOutputStream out = null;
			boolean success = false;
			int lastPercent = 0;
			
			// One holder is reused for every progress message, so the handler sees whatever values
			// it holds at the moment the message is handled.
			ObjidAndDownpercentageObj dp = new ObjidAndDownpercentageObj();
			dp.objId = id;
			
			long length = 0;
			HttpClient client = new DefaultHttpClient();
			try {
				HttpGet request = new HttpGet(url);

				HttpResponse response = client.execute(request);
				StatusLine status = response.getStatusLine();
				int statusCode = status.getStatusCode();
				// Any status other than 200 skips the body and returns false without an exception.
				if (statusCode == HttpStatus.SC_OK) {

					tmpFile.createNewFile();
				
					in = response.getEntity().getContent();
				
					// getContentLength is negative when the length is unknown; the length > 0
					// check below then skips progress reporting.
					length = response.getEntity().getContentLength();

					out = new BufferedOutputStream(new FileOutputStream(tmpFile));

					byte[] buffer = new byte[4096];

					int read = in.read(buffer);
					int reads = 0;
					long written = 0;

				    while (read != -1) {

				    	out.write(buffer, 0, read);
				    	written += read;
				    	read = in.read(buffer);
				    	reads ++;


				    	// Example: a length of 1,000,000 and 504,000 bytes written give a percent
				    	// of 50. The value is capped at 99, so progress never reads 100. A message
				    	// goes out only when the percent has changed and the read count is a
				    	// multiple of 10.
				    	if (length > 0) {
				    		int percent = (int) (written * 100 / length);
				    		if (percent >= 100) {
				        		percent = 99;
				        	}
				        	if (lastPercent != percent) {
				        		if (reads % 10 == 0) {
				        			lastPercent = percent;
				        			dp.downPercentage = percent;
				        			sendMessage(MSG_DOWNLOAD_PERCENTAGE, dp);
				        		}
				        	}
				    	}
				    }
				    tmpFile.renameTo(file);
					success = true;
				}
				
			} catch (IOException e) {
				LogDebugger.exception(e.getMessage());
				
				// Rethrown after logging so that run reports the item as an error.
				throw e;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Releases the client's connections whether or not the download succeeded.
				client.getConnectionManager().shutdown();
			}
			return success;
		}
		
	}

	private class ObjidAndDownpercentageObj {
		public int downPercentage;
		public String objId;
	}
	
	protected final void sendMessage(int what) {
		mHandler.sendMessage(mHandler.obtainMessage(what));
	}
	
	protected final void sendMessage(int what, int arg1, int arg2) {
		mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2));
	}

	protected final void sendMessageDelayed(int what, long delay) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(what), delay);
	}

	protected final void sendMessageDelayed(int what, int arg1, int arg2, long delay) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(what, arg1, arg2), delay);
	}
	
	/**
	 * The only sender variant the task uses; obj carries either the id string or the progress
	 * holder.
	 */
	protected final void sendMessage(int what, Object obj) {
		mHandler.sendMessage(mHandler.obtainMessage(what, obj));
	}

	/**
	 * Built during service construction, which Android performs on the main thread, so broadcasts
	 * and the follow-up doDownloadJob calls run there rather than on the download thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			Context app = getApplicationContext();
			switch (msg.what) {
				case MSG_DOWNLOAD_START: {
					// For start, success and error messages, msg.obj is the id string.
					String id = msg.obj.toString();
					LogDebugger.println("DownloadService:MSG_DOWNLOAD_START id=" + id);	
					intent.setAction(BROADCAST_DOWNLOAD_START);
					intent.putExtra("id", id);
					app.sendBroadcast(intent);
					break;
				}
				case MSG_DOWNLOAD_SUCCESS: {
					String id = msg.obj.toString();
					LogDebugger.println("DownloadService:MSG_DOWNLOAD_SUCCESS id=" + id);	
					intent.setAction(BROADCAST_DOWNLOAD_SUCCESS);
					intent.putExtra("id", id);
					// The broadcast goes out before the next item starts, so listeners learn this
					// result first.
					app.sendBroadcast(intent);
					// 继续下一个任务
					doDownloadJob();
					break;
				}
				case MSG_DOWNLOAD_ERROR: {
					String id = msg.obj.toString();
					LogDebugger.println("DownloadService:MSG_DOWNLOAD_ERROR id=" + id);	
					intent.setAction(BROADCAST_DOWNLOAD_ERROR);
					intent.putExtra("id", id);
					app.sendBroadcast(intent);
					// 继续下一个任务
					doDownloadJob();
					break;
				}
				// Receivers get the id and a percentage from 1 to 99. Zero is never sent, because
				// lastPercent starts at 0.
				case MSG_DOWNLOAD_PERCENTAGE: {
					ObjidAndDownpercentageObj obj = (ObjidAndDownpercentageObj)msg.obj;
					String objId = obj.objId;
					int percentage = obj.downPercentage;
					intent.setAction(BROADCAST_DOWNLOAD_PERCENTAGE);
					intent.putExtra("id", objId);
					intent.putExtra("percentage", percentage);
					app.sendBroadcast(intent);
					break;
				}
				default:
					break;
			}
		}
	};

}
