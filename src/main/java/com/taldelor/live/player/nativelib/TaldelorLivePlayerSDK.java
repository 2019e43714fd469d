/*
 * Wraps a native live-stream player library behind a Java API that keeps blocking native work off
 * the caller's thread. The constructor starts a dedicated player thread. setDataSource, play and
 * stop post their native calls to it; after each call finishes, the task takes the object lock,
 * reads the current listener and posts the matching callback to the main looper. TaldelorLiveInit
 * must succeed before mute and unmute do anything but return -1. destroy clears the listener,
 * queues stop and release behind any pending player-thread work, then ends that thread.
 */
package com.taldelor.live.player.nativelib;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import com.taldelor.live.core.utils.TaldelorLog;
import com.taldelor.live.player.nativelib.callback.TaldelorLiveListener;
import com.taldelor.live.player.nativelib.callback.LiveDataSource;

import java.util.Map;

public class TaldelorLivePlayerSDK {
	private static final String TAG = "TaldelorLivePlayerSDK";
	private final Context activity;
	private TaldelorLiveListener mTaldelorLiveListener = null;
	private RenderedFrame mRenderedFrame = new RenderedFrame();
	private int mNativePlayer;
	/**
	 * Becomes true only after Init returns without throwing, and gates mute and unmute.
	 */
	private boolean mInitFlag = false;
	private long mVideoDurationUs;
	private long mCurrentTimeUs;
	/**
	 * Passed to initTaldelorLiveNative; it is 1 unless TaldelorLiveInit(int) replaces it before
	 * Init reads it.
	 */
	private int mVideoFlag;
	private String JniPath;
	/**
	 * mHandler delivers listener callbacks on the main thread, and mPlayerHandler runs native
	 * calls one at a time in posting order; destroy sets both to null.
	 */
	private Handler mHandler, mPlayerHandler;

	public static final int MUTE_ENABLE = 1;    //禁止播放音频
	public static final int MUTE_DISABLE = 0;   //播放音频
	public static final int UNKNOWN_STREAM = -1;
	public static final int NO_STREAM = -2;
	public static final int NO_VIDEO = 0;

	static final class RenderedFrame {

	}

	public TaldelorLivePlayerSDK(Context context) {
		activity = context;
		mVideoFlag = 1;
		mInitFlag = false;
		mHandler = new Handler(Looper.getMainLooper());
		// One thread per instance; its looper keeps running until the task queued by destroy quits
		// it.
		HandlerThread ht = new HandlerThread("com.taldelor.live.player");
		ht.start();
		mPlayerHandler = new Handler(ht.getLooper());
	}

	public void TaldelorLiveInit()
	{
		Init();
		mInitFlag = true;
	}
	
	public void TaldelorLiveInit(int flag)
	{
		// The flag must be assigned before Init, because Init reads mVideoFlag.
		mVideoFlag = flag;
		Init();
		mInitFlag = true;
	}
	
	public int mute()
	{
		// Returns -1 without calling native code until initialization has completed; otherwise
		// returns the native result.
		if(!mInitFlag){
			return -1;
		}
		return muteTaldelorLiveNative(MUTE_ENABLE);
	}
	
	public int unmute()
	{
		if(!mInitFlag){
			return -1;
		}
		return muteTaldelorLiveNative(MUTE_DISABLE);
	}

    private void Init() {
        // Loading and native initialization run on the caller's thread, not the player thread.
        System.loadLibrary("TaldelorLivePlayer");
		int initRet = initTaldelorLiveNative(mVideoFlag);
		// A nonzero result throws, so mInitFlag stays false.
		if (initRet != 0) {
			throw new RuntimeException(String.format("Could not initialize player: %d", initRet));
		}
	}

	/**
	 * These getters call native code directly on the caller's thread and do not check mInitFlag.
	 */
	public long GetStreamDelayTime() {
		return getStreamDelayTimeInfoNative();
	}

	public long GetStreamLoadingTime() {
		return getStreamLoadingTimeInfoNative();
	}

	public long GetVideoBufferCount() {
		return getVideoBufferCountNative();
	}
	public long GetAudioBufferCount() {
		return getAudioBufferCountNative();
	}
	public long GetStreamBitrate() {
		return getStreamBitrateNative();
	}

	public void stop() {
		TaldelorLog.d(TAG, "stopping sdk");
		// Returns at once; the native stop and the onTaldelorLiveStop callback happen later, in
		// queue order.
		mPlayerHandler.post(new Runnable() {
			public final void run() {
				TaldelorLog.d(TAG, "stopTaldelorLiveNative");
				stopTaldelorLiveNative();
				TaldelorLog.d(TAG, "stopTaldelorLiveNative done");
				// destroy clears the listener while holding this same lock, so a task that reads
				// the listener after destroy has run finds it null and posts no callback.
				synchronized (TaldelorLivePlayerSDK.this) {
					if (mTaldelorLiveListener != null) {
						// The listener is copied to a local so the main-thread task uses the
						// listener seen here, even if the field changes before that task runs.
						final TaldelorLiveListener listener = mTaldelorLiveListener;
						mHandler.post(new Runnable() {
							public final void run() {
								listener.onTaldelorLiveStop();
							}
						});
					}
				}
			}
		});
	}
	/**
	 * Follows the same pattern as the other callbacks: if a listener is set, it posts
	 * onTaldelorLiveInterruptDone to the main thread; otherwise it does nothing.
	 */
	private synchronized void TaldelorLiveExceptionStop(){

        if (mTaldelorLiveListener != null) {
            final TaldelorLiveListener listener = mTaldelorLiveListener;
            mHandler.post(new Runnable() {
                public final void run() {
                    listener.onTaldelorLiveInterruptDone();
                }
            });
        }

    }
	private synchronized void TaldelorLiveFindVideoSize(final int width ,final int height){
        if (mTaldelorLiveListener != null) {
            final TaldelorLiveListener listener = mTaldelorLiveListener;
            mHandler.post(new Runnable() {
                public final void run() {
                    listener.onGetVideoSize(width,height);
                }
            });
        }
    }

	public void play() {
		mPlayerHandler.post(new Runnable() {
			public final void run() {
				// e stays null when the call succeeds, so the listener gets null on success and
				// the caught exception on failure.
				TaldelorNotLivePlayingException e = null;
				try {
					// the native call may raise this exception through JNI
					resumeTaldelorLiveNative();
				} catch (TaldelorNotLivePlayingException ex) {
					e = ex;
				}
				synchronized (TaldelorLivePlayerSDK.this) {
					if (mTaldelorLiveListener != null) {
						final TaldelorLiveListener listener = mTaldelorLiveListener;
						final TaldelorNotLivePlayingException error = e;
						mHandler.post(new Runnable() {
							public final void run() {
								listener.onTaldelorLivePlay(error);
							}
						});
					}
				}
			}
		});
	}
	private Bitmap prepareFrame(int w, int h) {
		return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Builds a 16-bit PCM streaming track. Any channel count other than 1 is tried as stereo. Each
	 * IllegalArgumentException lowers the count and retries: for 6 channels, stereo is tried, then
	 * stereo again with the count set to 2, then mono, and after that the exception is rethrown.
	 */
	private AudioTrack prepareAudioTrack(int sampleRateInHz, int numChannels) {
		int channelConfig = 0;
		while (true) {
			if (numChannels == 1) {
				channelConfig = AudioFormat.CHANNEL_OUT_MONO;
			} else if (numChannels == 2) {
				channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
			} else {
				channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
			}
			try {
				int minBufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
				// The buffer is twice the platform minimum for this rate and layout.
				return new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, channelConfig, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2, AudioTrack.MODE_STREAM);
			} catch (IllegalArgumentException e) {
				if (numChannels > 2) {
					numChannels = 2;
				} else if (numChannels > 1) {
					numChannels = 1;
				} else {
					throw e;
				}
			}
		}
	}
  public void setDataSource(String path) {
		// Null headers, with -1 for both start and end.
		setDataSource(path , null , -1 , -1);
	}
	public void setDataSource(final String url , final Map<String, String> headers , final int start , final int end) {
		mPlayerHandler.post(new Runnable() {
			public final void run() {
				TaldelorLog.d("TaldelorLivePlayer", "setDataSource " + url);
				int initRet = setTaldelorLiveDataNative(url, headers, start, end);
				LiveDataSource dataSource = null;
				// Only a negative native result is wrapped, so the listener receives null when
				// loading succeeded.
				if (initRet < 0) {
					dataSource = new LiveDataSource(initRet);
				}
				TaldelorLog.d("TaldelorLivePlayer", "setDataSource end");
				synchronized (TaldelorLivePlayerSDK.this) {
					if (mTaldelorLiveListener != null) {
						final TaldelorLiveListener listener = mTaldelorLiveListener;
						final LiveDataSource loaded = dataSource;
						mHandler.post(new Runnable() {
							public final void run() {
								listener.onTaldelorLiveDataSourceLoaded(loaded);
							}
						});
					}
				}
			}
		});
	}
	public TaldelorLiveListener getTaldelorLiveListener() {
		return mTaldelorLiveListener;
	}

	public void setListener(TaldelorLiveListener listener) {
		mTaldelorLiveListener = listener;
	}

	public void cleanListener() {
		mTaldelorLiveListener = null;
	}

	public synchronized void destroy() {
		TaldelorLog.d(TAG, "destroying sdk");
		cleanListener();
		// Kept in a local because the field is set to null just below, and the queued task still
		// needs this looper to quit it.
		final Handler playerHandler = mPlayerHandler;
		if (mPlayerHandler != null) {
			mPlayerHandler.post(new Runnable() {
				public final void run() {
					TaldelorLog.d(TAG, "releaseTaldelorLiveNative");
					// Stop runs before release. Both run after every task already queued on the
					// player thread.
					stopTaldelorLiveNative();
					releaseTaldelorLiveNative();
					mRenderedFrame = null;
					TaldelorLog.d(TAG, "quit thread");
					// Quitting the looper ends the player thread, so nothing posted after this
					// point runs.
					playerHandler.getLooper().quit();
				}
			});
			// Once this is null, play, stop and setDataSource can no longer be used on this
			// instance.
			this.mPlayerHandler = null;
		}
		if (this.mHandler != null) {
			// Drops any listener callbacks still queued on the main thread, so none arrive after
			// destroy.
			this.mHandler.removeCallbacksAndMessages(null);
			this.mHandler = null;
		}
	}

    /*-------------------------Native interface-------------------------*/
	private native int initTaldelorLiveNative(int flag);
	private native int muteTaldelorLiveNative(int flag);
	private native void releaseTaldelorLiveNative();
	private native int setTaldelorLiveDataNative(String url, Map<String, String> headers, int start, int end);
	private native long getStreamDelayTimeInfoNative();
	private native long getStreamLoadingTimeInfoNative();
	private native long getVideoBufferCountNative();
	private native long getAudioBufferCountNative();
	private native long getStreamBitrateNative();
    public native void attachTaldelorLiveSurface(Surface surface);
	private native void stopTaldelorLiveNative();
	private native void pauseTaldelorLiveNative();
	private native void resumeTaldelorLiveNative() throws TaldelorNotLivePlayingException;
	public native void stopTaldelorLiveRenderFrame();
	
}
