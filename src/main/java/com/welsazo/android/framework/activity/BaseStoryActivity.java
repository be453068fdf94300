/*
 * Plays a story from assets: AssetsFiles collects the files under the pic and sound folders and
 * the split times in split.txt, and the activity steps through them by index. In
 * one-sound-one-picture mode, each finished sound advances both indexes together. In
 * one-sound-many-picture mode, a background checker polls the player's position and, as each split
 * time passes, posts a message whose handler advances the picture. onResume restarts from the
 * first items, and stepping past the last item finishes the activity.
 */
package com.welsazo.android.framework.activity;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;

import com.welsazo.android.framework.R;
import com.welsazo.android.framework.log.LogDebugger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BaseStoryActivity extends BaseActivity {
	private static final int MSG_NEXT_PIC = 1000;
	
	private MediaPlayer mPlayer = null;
	private ImageView image = null;
	
	/**
	 * Positions in picPaths and soundPaths; the totals are cached from those lists in onCreate.
	 */
	private int indexOfPic = 0;
	private int totalOfPic = 0;
	private int indexOfSound = 0;
	private int totalOfSound = 0;
	
	public static final int MODE_ONESOUNDONEPIC = 0;
	public static final int MODE_ONESOUNDMANYPIC = 1;
	public static final int MODE_MANYSOUNDONEYPIC = 2;
	
	protected int mode = MODE_ONESOUNDONEPIC;

	/*MODE_ONESOUNDMANYPIC*/
	protected static int[] millisSplitForOneSoundManyPic = null;
	/**
	 * Index of the next split time not yet passed; each passed split bumps it and advances one
	 * picture.
	 */
	private int millisSplitIndex = 0;
	/**
	 * Cleared only by doEnd and never set back to true here, so once the story ends no checker
	 * loop continues.
	 */
	private volatile boolean playDurationCheckFlag = true;
	/** the checker that runs now: pausing clears it, and any other checker stops */
	private volatile Thread playDurationThread = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bm_story);
		image = (ImageView)findViewById(R.id.pic);
		// Runs before the asset lists are read, so a subclass can set mode here.
		doInit();
		AssetsFiles.init(this);
		totalOfPic = AssetsFiles.picPaths.size();
		totalOfSound = AssetsFiles.soundPaths.size();
	}
	
	protected void doInit() {
		
	}
	
	protected void onPause() {
		super.onPause();
		// Clearing the field ends the checker loop at its next test, because the loop compares
		// this field with its own thread.
		playDurationThread = null;
		if (mPlayer!=null) {
			mPlayer.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (mode == MODE_ONESOUNDMANYPIC) {
			// A fresh checker on each resume; any older one exits because it no longer matches
			// playDurationThread.
			playDurationThread = new Thread(new PlayDurationChecker());
			playDurationThread.start();
		}
		
		// Every resume restarts the story from the first picture and sound.
		indexOfPic = 0;
		indexOfSound = 0;
		millisSplitIndex = 0;
		
		// An empty pic or sound folder makes these get(0) calls throw IndexOutOfBoundsException.
		displayPicture(AssetsFiles.picPaths.get(indexOfPic));
		playAudioInAssets(AssetsFiles.soundPaths.get(indexOfSound));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (mPlayer!=null) {
			mPlayer.stop();
			// reset returns the player to its idle state, so a later playAudioInAssets can set a
			// new source on it.
			mPlayer.reset();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPlayer!=null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	public void shwPrev() {
		if (mode == MODE_ONESOUNDONEPIC) {
			indexOfPic--;
			indexOfSound--;
			// At the first item, the decrement gives -1, so both indexes go back to 0 and nothing
			// is redisplayed.
			if (indexOfPic < 0||indexOfSound < 0) {
				indexOfPic = 0;
				indexOfSound = 0;
			} else {
				displayPicture(AssetsFiles.picPaths.get(indexOfPic));
				playAudioInAssets(AssetsFiles.soundPaths.get(indexOfSound));
			}
		}
		// Only the picture steps back; the single sound keeps playing.
		if (mode == MODE_ONESOUNDMANYPIC) {
			indexOfPic--;
			if (indexOfPic < 0) {
				indexOfPic = 0;
			} else {
				displayPicture(AssetsFiles.picPaths.get(indexOfPic));
			}		
		}	
	}

	public void showNext() {
		if (mode == MODE_ONESOUNDONEPIC) {
			indexOfPic++;
			indexOfSound++;
			// Either list running out ends the story; with 3 pictures and 3 sounds, index 2
			// becomes 3, which is >= 3, so doEnd runs.
			if (indexOfPic >= totalOfPic|| indexOfSound >= totalOfSound) {
				doEnd();
			} else {
				displayPicture(AssetsFiles.picPaths.get(indexOfPic));
				playAudioInAssets(AssetsFiles.soundPaths.get(indexOfSound));
			}
		}
		if (mode == MODE_ONESOUNDMANYPIC) {
			indexOfPic++;
			if (indexOfPic >= totalOfPic) {
				doEnd();
			} else {
				displayPicture(AssetsFiles.picPaths.get(indexOfPic));
			}
		}
	}
	
	private void doEnd() {
		// Cleared before finish, so the checker stops posting messages.
		playDurationCheckFlag = false;
		finish();
	}
	
	public void playAudioInAssets(String fileName) {
		LogDebugger.println("playAudioInAssets:" + fileName);
		try {
			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// One sound per picture, so a finished sound moves on; with one sound for
						// many pictures, its end ends the story.
						if (mode == MODE_ONESOUNDONEPIC) {
							showNext();
						}
						else if (mode == MODE_ONESOUNDMANYPIC) {
							doEnd();
						}
					}
				});
			} else if (mPlayer.isPlaying()) {
				mPlayer.pause();
			}
			// the player must be idle before a new data source is set
			mPlayer.reset();
			// openFd works only on assets stored uncompressed; otherwise it throws, and the catch
			// below just prints the trace.
			AssetFileDescriptor fd = this.getAssets().openFd(fileName);
			mPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
					fd.getLength());
			// The descriptor can be closed once setDataSource returns.
			fd.close();
			// prepare blocks until the player is ready, so start can follow directly.
			mPlayer.prepare();
			mPlayer.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void displayPicture(String path) {
		LogDebugger.println("displayPicture:" + path);
		try {
			InputStream is = this.getAssets().open(path);
			Bitmap bmp = BitmapFactory.decodeStream(is);
			is.close();
			image.setImageBitmap(bmp);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The lists are static and shared, so init clears them first; repeated calls then do not
	 * duplicate entries.
	 */
	public static class AssetsFiles {
		public static List<String> picPaths = new ArrayList<String>();
		public static List<String> soundPaths = new ArrayList<String>();

		public static void init(Context c) {
			soundPaths.clear();
			picPaths.clear();
			AssetManager am = c.getAssets();
			try {
				String[] soundFiles = am.list("sound");
				for (String file : soundFiles) {
					// list returns bare names, so the folder prefix is added to make paths that
					// open can use.
					soundPaths.add("sound/" + file);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				String[] picFiles = am.list("pic");
				for (String file : picFiles) {
					picPaths.add("pic/" + file);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			/* comma-separated split times in millis for MODE_ONESOUNDMANYPIC */
			try {
				InputStream is = am.open("split.txt");
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				String temp = new String(buffer, "UTF-8");
				// For example, "500, 1200,3000" gives [500, 1200, 3000]; pieces that are not
				// numbers print a trace and are skipped.
				String[] strs = temp.split(",");
				List<Integer> list= new ArrayList<Integer>();
				for (String str : strs) {
					try {
						list.add(Integer.valueOf(str.trim()));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				// If split.txt cannot be opened, this is never reached and the array keeps its
				// earlier value, null at first.
				millisSplitForOneSoundManyPic = new int[list.size()];
				for (int i=0; i<list.size(); i++) {
					millisSplitForOneSoundManyPic[i] = list.get(i).intValue(); 
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	@Override
	protected void onHandleMessage(Message msg) {
		LogDebugger.println("onHandleMessage:" + msg.what);
		if (msg.what == MSG_NEXT_PIC) {
			showNext();
		}
	}
	
	/**
	 * 播放进度检测
	 * */
	public class PlayDurationChecker implements Runnable {
		public void run() {
			// Runs while the story is live and this thread is still the current checker.
			while (playDurationCheckFlag && playDurationThread == Thread.currentThread()) {
				if (mPlayer != null) {
					if (millisSplitForOneSoundManyPic != null) {
						// The bounds check stops messages after the last split. With splits [3000,
						// 6000], a position of 3050 passes index 0, moves it to 1 and sends one
						// message.
						if (millisSplitIndex < millisSplitForOneSoundManyPic.length
								&& mPlayer.getCurrentPosition() >= millisSplitForOneSoundManyPic[millisSplitIndex]) {
								millisSplitIndex++;
								sendMessage(MSG_NEXT_PIC);
							}
					}
				}
				
				try {
					// Polls every 100 ms, so at most one split passes per poll; an interrupt is
					// only printed and the loop goes on.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
