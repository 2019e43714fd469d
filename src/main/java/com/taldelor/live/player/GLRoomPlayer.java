/*
 * Plays a room's live stream by first asking whether the live is running, then fetching
 * per-quality play URLs from the room session and starting the inherited player on one of them.
 * The live state comes over the socket when socketAvailable is set and the emit doesn't throw, and
 * otherwise over HTTP through the session. A STOPPED answer starts a polling loop on a main-looper
 * Handler that re-asks every 5 seconds. setLiveState turns changes of state into onLiveStart or
 * onLiveStop, which notify the listener. release() nulls the handler, after which stop() returns
 * at once.
 */
package com.taldelor.live.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.core.model.LiveContext;
import com.taldelor.live.core.model.VideoQualityUrl;
import com.taldelor.live.core.model.VideoUrl;
import com.taldelor.live.core.socketIO.SocketIOClient;
import com.taldelor.live.core.utils.TaldelorLog;
import com.taldelor.live.player.packet.LiveStateRequest;
import com.taldelor.live.player.packet.LiveStateResponse;
import com.taldelor.live.player.nativelib.TaldelorNotLivePlayingException;
import com.taldelor.live.player.nativelib.callback.LiveDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GLRoomPlayer extends GLPlayer {
  private static final String TAG = GLRoomPlayer.class.getName();
  /**
   * Message codes handled by PlayerHandler: the refresh code re-queries the live state, and the
   * timeout code stops the player and reconnects.
   */
  private static final int MESSAGE_REFRESH_LIVE_STATE = 0x20;
  private static final int MESSAGE_TIMEOUT = 0x21;

  public interface VideoQualityCallback {
    void onGetVideoQualities(List<VideoQuality> qualities);
  }

  public enum LiveState {
    STARTING, STOPPED
  }

  public interface Listener extends GLPlayer.Listener {
    void onLiveStateChanged(GLRoomPlayer player, LiveState liveState);
  }

  /**
   * Set by setListener and returned by getListener, so listener calls made by the base class also
   * reach this room listener.
   */
  private GLRoomPlayer.Listener roomListener;
  private int index;
  /**
   * Copied from the latest VideoQualityUrl and reset to 0 by stop(); switching CDNs needs a value
   * above 1.
   */
  private int cdnCount;
  private List<VideoQuality> availableVideoQualities;
  private GLRoomPlayer.VideoQualityCallback videoQualityCallback;
  private VideoQuality videoQuality;
  /**
   * Maps each quality to its play URL from the latest fetch; it is cleared and refilled on every
   * fetch and looked up by setVideoQuality.
   */
  private Map<VideoQuality, String> videoQualityStringMap;
  private boolean autoSwitchPlayUrl; // switch cdn when auto reconnecting
  private int connectTimeout;
  /**
   * The quality asked for in play(); a fetch uses it if that quality has a URL, and otherwise
   * takes the first available quality.
   */
  private VideoQuality presetVideoQuality;
  /**
   * Holds URLs whose last data-source load reported null; a non-null load removes the URL again,
   * and doReconnect checks playUrl against this set.
   */
  private Set<String> reachableUrls;
  /**
   * Null until the first state result and again after stop(); setLiveState compares new results
   * against it to detect transitions.
   */
  private LiveState liveState;
  /**
   * Bound to the main looper, so socket results posted through it run on the main thread; it is
   * null after release().
   */
  Handler handler;

  public GLRoomPlayer(GLRoomSession roomSession) {
    super(null);
    handler = new PlayerHandler(Looper.getMainLooper());
    setRoomSession(roomSession);
    mStatisticManager.setRoomSession(roomSession);
    autoSwitchPlayUrl = true;
    connectTimeout = 10;
    reachableUrls = new HashSet<String>();
    videoQualityStringMap = new HashMap<VideoQuality, String>();
  }

  @Override
  public void setListener(GLPlayer.Listener listener) {
    // The cast throws ClassCastException for a listener that is not a GLRoomPlayer.Listener.
    roomListener = (GLRoomPlayer.Listener) listener;
  }

  @Override
  protected GLRoomPlayer.Listener getListener() {
    return roomListener;
  }

  @Override
  public void setUrl(String url) {
    // URLs come only from the room session, so setting one directly always throws.
    throw new UnsupportedOperationException("不能设置url");
  }

  // returns false while already playing
  public boolean play(VideoQuality quality) {
    if (state == PlayState.PLAYING) {
      return false;
    }
    // stop() first clears stale URLs, qualities, live state and pending messages, so every play
    // begins with a fresh state lookup and URL fetch.
    if (roomSession != null && roomSession.isValid()) {
      stop();
      _play();
      presetVideoQuality = quality;
      requestLiveState(new LiveStateCallback() {
        // The session is captured when the request is sent, so a result that arrives after the
        // session was replaced is dropped.
        private GLRoomSession session = roomSession;

        @Override
        public void onLiveStateResult(int statusCode, LiveState result) {
          if (state == PlayState.STOPPED) {
            return;
          }
          // The failure check runs before the session check, so a failed lookup stops the player
          // and reports GET_LIVE_STATE_FAILED even for a replaced session.
          if (statusCode != Code.SUCCESS) {
            TaldelorLog.e(TAG, "get live state failed");
            stopPlayer();
            postError(Code.GET_LIVE_STATE_FAILED);
            return;
          }
          if (state != PlayState.PLAYING || !session.equals(roomSession)) {
            return;
          }
          TaldelorLog.e(TAG, "live state is " + result);
          setLiveState(result);
          // Not live yet: stop, report LIVE_NOT_STARTTEDYET and poll again in 5 s; when live,
          // start from the cached URL or fetch one.
          if (result == LiveState.STOPPED) {
            stopPlayer();
            postError(Code.LIVE_NOT_STARTTEDYET);
            postRefreshLiveState(false);
          } else {
            tryToStartPlayer();
          }
        }

      });
      // True means the state request was sent, not that playback has started.
      return true;
    } else {
      postError(Code.VERIFY_FAILED);
      return false;
    }
  }

  @Override
  public boolean play() {
    return play(VideoQuality.Original);
  }

  @Override
  public void stop() {
    if (handler == null) {
      return; // released
    }
    super.stop();
    // With liveState null, the first result after a stop is only stored and fires neither
    // onLiveStart nor onLiveStop.
    liveState = null;
    handler.removeCallbacksAndMessages(null);
    stopRefreshLiveState();
    reachableUrls.clear();
    cdnCount = 0;
    if (availableVideoQualities != null) {
      availableVideoQualities.clear();
      availableVideoQualities = null;
    }
    // Clearing playUrl makes tryToStartPlayer fetch a fresh URL on the next start.
    playUrl = null;
  }

  @Override
  public void release() {
    super.release();
    setVideoQuality(null);
    setRoomSession(null);
    if (reachableUrls != null) {
      reachableUrls.clear();
      reachableUrls = null;
    }
    if (availableVideoQualities != null) {
      availableVideoQualities.clear();
      availableVideoQualities = null;
    }
    if (videoQualityStringMap != null) {
      videoQualityStringMap.clear();
      videoQualityStringMap = null;
    }
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
      handler = null;
    }
  }

  @Override
  public void onResume() {
    // Only a live already known to be running is reconnected on resume.
    if (liveState == LiveState.STARTING) {
      tryReconnect(true);
    }
  }

  public LiveState getLiveState() {
    return liveState;
  }

  @Override
  protected void doReconnect() {
    if (getListener() != null) {
      getListener().onPlayerReconnecting(this);
    }
    // Example: auto switch on, cdnCount 2 and playUrl not in the set fetches a renewed URL; with
    // cdnCount 1 the same URL is restarted.
    if (!reachableUrls.contains(playUrl) && autoSwitchPlayUrl && cdnCount > 1) {
      getPlayUrlAndStartPlay(true);
    } else {
      startPlayer();
    }
  }

  private void postRefreshLiveState(boolean isImmediately) {
    // Keeps at most one refresh pending, and none once stopped; the delay is 0 ms or 5000 ms.
    if (handler.hasMessages(MESSAGE_REFRESH_LIVE_STATE) || state == PlayState.STOPPED) {
      return;
    }
    Message message = new Message();
    message.what = MESSAGE_REFRESH_LIVE_STATE;
    handler.sendMessageDelayed(message, isImmediately ? 0 : 5000);
  }

  private void stopRefreshLiveState() {
    handler.removeMessages(MESSAGE_REFRESH_LIVE_STATE);
  }

  public void setVideoQuality(VideoQuality videoQuality) {
    // Selecting the current quality does nothing; a quality with no URL from the latest fetch,
    // including before any fetch, is logged and ignored.
    if (videoQuality == this.videoQuality) {
      return;
    }
    String url = videoQualityStringMap.get(videoQuality);
    if (url == null) {
      TaldelorLog.e(TAG, "cannot find url for quality " + videoQuality);
      return;
    }
    playUrl = url;
    // Forces PLAYING and restarts on the new URL; the quality field changes only after startPlayer
    // has been called.
    state = PlayState.PLAYING;
    startPlayer();
    this.videoQuality = videoQuality;
  }

  public VideoQuality getVideoQuality() {
    return videoQuality;
  }

  public List<VideoQuality> getAvailableVideoQualities() {
    return availableVideoQualities;
  }

  // if auto switch play url, when stream failed, sdk will use next cdn to
  // reconnect.
  public void setAutoSwitchPlayUrl(boolean enabled) {
    autoSwitchPlayUrl = enabled;
  }

  public boolean isAutoSwitchPlayUrl() {
    return autoSwitchPlayUrl;
  }

  public boolean switchToNextPlayUrl() {
    // Needs more than one CDN and a player that isn't stopped; true means a renewed URL was
    // requested, not that it was found.
    if (cdnCount <= 1 || state == PlayState.STOPPED) {
      return false;
    }
    stopPlayer();
    state = PlayState.PLAYING;
    getPlayUrlAndStartPlay(true);
    return true;
  }

  private void tryToStartPlayer() {
    // With no cached URL a fetch runs, and the index is renewed only while auto switch is enabled.
    if (TextUtils.isEmpty(playUrl)) {
      getPlayUrlAndStartPlay(autoSwitchPlayUrl);
    } else {
      startPlayer();
    }
  }

  @Override
  protected void startPlayer() {
    super.startPlayer();
    startTimeout();
  }

  @Override
  protected void stopPlayer() {
    super.stopPlayer();
    stopTimeout();
  }

  private void startTimeout() {
    // no connect timeout is scheduled
  }

  private void stopTimeout() {
    handler.removeMessages(MESSAGE_TIMEOUT);
  }

  private void setLiveState(LiveState currentState) {
    // Only STOPPED to STARTING and STARTING to STOPPED cause side effects; from null, or for a
    // null result (unknown status), the value is just stored.
    if (liveState == LiveState.STOPPED && currentState == LiveState.STARTING) {
      liveState = currentState;
      onLiveStart();
    } else if (liveState == LiveState.STARTING && currentState == LiveState.STOPPED) {
      liveState = currentState;
      onLiveStop(true);
    } else {
      liveState = currentState;
    }
  }

  private void getPlayUrlAndStartPlay(boolean renewIndex) {
    // renewIndex is passed straight to the session's getVideoUrl.
    roomSession.getVideoUrl(renewIndex, new GLRoomSession.Callback<VideoQualityUrl>() {
      @Override
      public void onFinish(int statusCode, VideoQualityUrl quality) {
        if (state == PlayState.STOPPED) {
          return;
        }
        if (statusCode != Code.SUCCESS) {
          postError(Code.GET_LIVE_URL_FAILED);
          return;
        }
        // The list and map are rebuilt in the fixed order Original, High, Medium and Low, skipping
        // any quality the response lacks.
        cdnCount = quality.getCdnCount();
        if (availableVideoQualities == null) {
          availableVideoQualities = new ArrayList<VideoQuality>();
        }
        availableVideoQualities.clear();
        videoQualityStringMap.clear();
        VideoUrl videoUrl = quality.getOriginal();
        VideoQuality videoQuality = VideoQuality.Original;
        if (videoUrl != null) {
          availableVideoQualities.add(videoQuality);
          videoQualityStringMap.put(videoQuality, videoUrl.getPlayUrl());
        }
        videoUrl = quality.getHigh();
        videoQuality = VideoQuality.High;
        if (videoUrl != null) {
          availableVideoQualities.add(videoQuality);
          videoQualityStringMap.put(videoQuality, videoUrl.getPlayUrl());
        }
        videoUrl = quality.getMedium();
        videoQuality = VideoQuality.Medium;
        if (videoUrl != null) {
          availableVideoQualities.add(videoQuality);
          videoQualityStringMap.put(videoQuality, videoUrl.getPlayUrl());
        }
        videoUrl = quality.getLow();
        videoQuality = VideoQuality.Low;
        if (videoUrl != null) {
          availableVideoQualities.add(videoQuality);
          videoQualityStringMap.put(videoQuality, videoUrl.getPlayUrl());
        }
        if (videoQualityCallback != null) {
          // The callback receives the field's own list, which later fetches clear and refill and
          // stop() clears.
          videoQualityCallback.onGetVideoQualities(availableVideoQualities);
        }
        // Example: preset High with only Original and Low present selects Original, the first
        // entry.
        if (videoQualityStringMap.containsKey(presetVideoQuality)) {
          GLRoomPlayer.this.videoQuality = presetVideoQuality;
        } else {
          GLRoomPlayer.this.videoQuality = availableVideoQualities.get(0);
        }
        // Qualities are recorded even when the player is no longer PLAYING, but the player starts
        // only while PLAYING.
        if (state == PlayState.PLAYING) {
          playUrl = videoQualityStringMap.get(GLRoomPlayer.this.videoQuality);
          startPlayer();
        }
      }

    });
  }

  public void setVideoQualityCallback(VideoQualityCallback videoQualityCallback) {
    this.videoQualityCallback = videoQualityCallback;
  }

  interface LiveStateCallback {
    void onLiveStateResult(int statusCode, LiveState result);
  }

  private void requestLiveState(LiveStateCallback callback) {
    // If emitting over the socket throws, the exception is printed and the HTTP path is used
    // instead.
    if (socketAvailable) {
      try {
        getLiveStateUsingSocket(callback);
        return;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    getLiveStateUsingHttp(callback);
  }

  private void getLiveStateUsingSocket(final LiveStateCallback callback) {
    TaldelorLog.d(TAG, "getLiveStateUsingSocket");
    if (mSocket == null) {
      return;
    }
    LiveStateRequest request = new LiveStateRequest();
    mSocket.emitPacket(request, new SocketIOClient.SocketClientCallback<LiveStateResponse>() {

      @Override
      public void onSuccess(SocketIOClient client, LiveStateResponse liveStateResponse) {
        final LiveState liveState;
        int status = liveStateResponse.getStatus();
        // Socket status 0 means STOPPED, 1 means STARTING, and any other value gives a null state
        // reported as success.
        if (status == 0) {
          liveState = LiveState.STOPPED;
        } else if (status == 1) {
          liveState = LiveState.STARTING;
        } else {
          liveState = null;
        }
        if (callback != null) {
          // Posting to the handler delivers the result on the main thread.
          handler.post(new Runnable() {

            @Override
            public void run() {
              callback.onLiveStateResult(Code.SUCCESS, liveState);
            }

          });
        }
      }

      @Override
      public void onFailure(SocketIOClient client, int errorCode, final String errorMessage) {
        if (callback != null) {
          handler.post(new Runnable() {

            @Override
            public void run() {
              callback.onLiveStateResult(Code.FAILED, null);
            }

          });
        }
      }

    });
  }

  private void getLiveStateUsingHttp(final LiveStateCallback callback) {
    TaldelorLog.d(TAG, "getLiveStateUsingHttp");
    roomSession.getLiveContext(new GLRoomSession.Callback<LiveContext>() {
      private GLRoomSession session = roomSession;

      @Override
      public void onFinish(int statusCode, final LiveContext liveContext) {
        // Answers for a session that has since been replaced are dropped.
        if (session != roomSession) {
          return;
        }
        if (callback == null) {
          return;
        }
        LiveState liveState = null;
        if (liveContext != null) {
          int recordingStatus = liveContext.getRecordingStatus();
          // Same mapping as the socket path; a null context gives a null state with the session's
          // own status code.
          if (recordingStatus == 0) {
            liveState = LiveState.STOPPED;
          } else if (recordingStatus == 1) {
            liveState = LiveState.STARTING;
          }
        }
        callback.onLiveStateResult(statusCode, liveState);
      }
    });
  }

  private void onLiveStart() {
    // Polling is cancelled before starting, so no refresh is left pending during playback.
    stopRefreshLiveState();
    tryToStartPlayer();
    if (getListener() != null) {
      getListener().onLiveStateChanged(this, LiveState.STARTING);
    }
  }

  private void onLiveStop(boolean postMessage) {
    // Clears isPlay, stops playback and any reconnect, then polls every 5 s for the live to
    // restart; the listener is told only when postMessage is true.
    isPlay = false;
    stopPlayer();
    stopReconnect();
    postRefreshLiveState(false);
    if (getListener() != null && postMessage) {
      getListener().onLiveStateChanged(this, LiveState.STOPPED);
    }
  }

  @Override
  public void onTaldelorLiveDataSourceLoaded(LiveDataSource liveDataSource) {
    super.onTaldelorLiveDataSourceLoaded(liveDataSource);
    // Any load result, success or not, cancels the connect timeout.
    stopTimeout();
    if (liveDataSource != null) {
      reachableUrls.remove(playUrl);
    } else {
      reachableUrls.add(playUrl);
    }
  }

  @Override
  public void onTaldelorLivePlay(TaldelorNotLivePlayingException e) {

  }

  @Override
  public void onTaldelorLivePause(TaldelorNotLivePlayingException e) {

  }

  @Override
  public void onTaldelorLiveStop() {

  }

  @Override
  public void onTaldelorLiveInterruptDone() {
    // Interruptions are ignored unless isPlay is set.
    if (!isPlay) {
      return;
    }
    requestLiveState(new LiveStateCallback() {

      @Override
      public void onLiveStateResult(int statusCode, LiveState result) {
        if (statusCode == Code.SUCCESS) {
          setLiveState(result);
        }
        // A failed lookup or a still-running live is treated as a network drop and reconnected; a
        // STOPPED result is handled by setLiveState alone.
        if (statusCode != Code.SUCCESS || result == LiveState.STARTING) {
          stopPlayer();
          postError(Code.NETWORK_DISCONNECT);
          tryReconnect(false);
        }
      }

    });
  }

  final class PlayerHandler extends Handler {
    public PlayerHandler(Looper looper) {
      super(looper);
    }

    @Override
    public final void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        // Polling step: a failure re-polls in 5 s, and STOPPED keeps polling; STARTING after
        // STOPPED goes through onLiveStart, which does not repost.
        case MESSAGE_REFRESH_LIVE_STATE: {
          requestLiveState(new LiveStateCallback() {
            private GLRoomSession session = roomSession;

            @Override
            public void onLiveStateResult(int statusCode, LiveState result) {
              if (state == PlayState.STOPPED) {
                return;
              }
              if (statusCode != Code.SUCCESS) {
                postRefreshLiveState(false);
                return;
              }
              if (state != PlayState.PLAYING || !session.equals(roomSession)) {
                return;
              }
              setLiveState(result);
              if (result == LiveState.STOPPED) {
                postRefreshLiveState(false);
              }
              TaldelorLog.d(TAG, "livestate " + result);
            }

          });
          break;
        }
        // Timeout handling stops the player, reports NETWORK_DISCONNECT and reconnects.
        case MESSAGE_TIMEOUT: {
          TaldelorLog.e(TAG, "connect timeout");
          stopPlayer();
          postError(Code.NETWORK_DISCONNECT);
          tryReconnect(true);
          break;
        }
      }
    }
  }
}
