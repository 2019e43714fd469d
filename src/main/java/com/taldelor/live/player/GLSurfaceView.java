/*
 * Wraps a TextureView that fills this layout and hands its Surface to a GLPlayer held by weak
 * reference. The texture listener records the surface size and creates a Surface when the texture
 * becomes available, attaching it to the player; when the texture is destroyed it detaches the
 * player and releases the Surface. The video size from setVideoSize and the surface size both feed
 * updateTextureViewSize, which scales the texture view about its centre by a factor chosen by the
 * display mode. The player may be set before or after the surface appears, because attach needs
 * both.
 */
package com.taldelor.live.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.widget.RelativeLayout;

import com.taldelor.live.core.utils.TaldelorLog;

import java.lang.ref.WeakReference;

/***
 * GLSurfaceView can display real-time video.
 */
public class GLSurfaceView extends RelativeLayout {
  private static final String TAG = "GLSurfaceView";
  /**
   * Any other mode value falls to the default branch and leaves the scale at 1 on both axes.
   */
  public static final int SCREEN_FIT = 0;
  public static final int SCREEN_STRETCH = 1;
  public static final int SCREEN_FILL = 2;
  public static final int SCREEN_CENTER = 3;
  // The view is a wrapper of the texture view.
  private TextureView mTextureView;
  // live player would be set via the setLivePlayer()
  private WeakReference<GLPlayer> mLivePlayer = null;
  private SurfaceListener mListener = new SurfaceListener();
  private Surface mSurface;
  private int mDisplayMode = SCREEN_FIT;
  /**
   * All four start at 0, and no transform is applied until both the video size and the surface
   * size are non-zero.
   */
  private int mVideoWidth, mSurfaceWidth, mVideoHeight, mSurfaceHeight;

  @TargetApi(21)
  public GLSurfaceView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
    super(context, attrs, defStyle, defStyleRes);
    commonInit();
  }

  public GLSurfaceView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    commonInit();
  }

  public GLSurfaceView(Context context, AttributeSet attrs) {
    super(context, attrs);
    commonInit();
  }

  public GLSurfaceView(Context context) {
    super(context);
    commonInit();
  }

  private void commonInit() {
    setBackgroundColor(Color.BLACK);
    mTextureView = new TextureView(getContext());
    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
    mTextureView.setLayoutParams(params);
    mTextureView.setSurfaceTextureListener(mListener);
    addView(mTextureView);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // consume the event so it is not passed to the parent
    return true;
  }

  /**
   * Set the display mode.
   * SCREEN_FIT: scale the video to fit inside the view, keeping its aspect ratio
   * SCREEN_STRETCH: stretch the video to the size of the view
   * SCREEN_FILL: scale the video to cover the whole view, keeping its aspect ratio and cropping
   * the overflow
   * SCREEN_CENTER: show the video at its original size, centered in the view
   * 
   * @param mode one of the SCREEN_ constants
   */
  public void setDisplayMode(int mode) {
    TaldelorLog.d(TAG, "setDisplayMode " + mode);
    mDisplayMode = mode;
    updateTextureViewSize();
  }

  public int getDisplayMode() {
    return mDisplayMode;
  }

  /**
   * Bind the surface of this view to the given live player.
   */
  protected void setLivePlayer(GLPlayer player) {
    // Binding the same player does nothing; otherwise the old player is detached first, and null
    // only unbinds.
    if (mLivePlayer != null && mLivePlayer.get() == player) {
      return;
    }
    detach();
    if (player != null) {
      mLivePlayer = new WeakReference<GLPlayer>(player);
      // attach does nothing until a Surface exists; onSurfaceTextureAvailable attaches it later.
      attach();
    } else {
      mLivePlayer = null;
    }
  }

  protected void setVideoSize(int width, int height) {
    TaldelorLog.d(TAG, "setVideoSize " + width + " " + height);
    mVideoWidth = width;
    mVideoHeight = height;
    updateTextureViewSize();
  }

  private void updateTextureViewSize(int surfaceWidth, int surfaceHeight) {
    mSurfaceWidth = surfaceWidth;
    mSurfaceHeight = surfaceHeight;
    updateTextureViewSize();
  }

  private void updateTextureViewSize() {
    if (mSurfaceWidth == 0 || mSurfaceHeight == 0 || mVideoWidth == 0 || mVideoHeight == 0) {
      return;
    }
    float scaleX = 1.0f;
    float scaleY = 1.0f;
    // The surface aspect ratio divided by the video aspect ratio; e.g. a 1920x1080 surface with
    // 640x480 video gives 921600/691200 = 1.333, so the surface is relatively wider.
    float aspectRatio =
        (float) (mSurfaceWidth * mVideoHeight) / (float) (mSurfaceHeight * mVideoWidth);
    switch (mDisplayMode) {
      case SCREEN_FILL: {
        // TextureView stretches content to its bounds, so with ratio 1.333 scaleY 1.333 gives
        // 1920x1440, restoring 4:3 and cropping the height.
        if (aspectRatio > 1) {
          scaleY = aspectRatio;
        } else if (aspectRatio < 1) {
          scaleX = 1.0f / aspectRatio;
        }
        break;
      }
      case SCREEN_STRETCH: {
        scaleX = 1.0f;
        scaleY = 1.0f;
        break;
      }
      case SCREEN_FIT: {
        // With ratio 1.333, scaleX 0.75 gives 1440x1080, which is 4:3 with bars at the sides.
        if (aspectRatio > 1) {
          scaleX = 1.0f / aspectRatio;
        } else if (aspectRatio < 1) {
          scaleY = aspectRatio;
        }
        break;
      }
      case SCREEN_CENTER: {
        // Example: 640/1920 = 0.333 and 480/1080 = 0.444, which shows the video at its own pixel
        // size.
        scaleX = (float) mVideoWidth / (float) mSurfaceWidth;
        scaleY = (float) mVideoHeight / (float) mSurfaceHeight;
        break;
      }
      default:
        break;
    }
    TaldelorLog.d(TAG, "updateTextureViewSize: scaleX " + scaleX + " scaleY " + scaleY);
    Matrix matrix = new Matrix();
    // Pivoting on the surface centre keeps the scaled image centred.
    matrix.setScale(scaleX, scaleY, mSurfaceWidth / 2, mSurfaceHeight / 2);
    mTextureView.setTransform(matrix);
  }

  private void detach() {
    if (mLivePlayer != null) {
      GLPlayer player = mLivePlayer.get();
      if (mLivePlayer != null && player != null) {
        player.detachSurface();
      }
    }
  }

  private void attach() {
    if (mLivePlayer != null && mSurface != null) {
      GLPlayer player = mLivePlayer.get();
      if (player != null) {
        player.attachSurface(mSurface);
      }
    }
  }

  final class SurfaceListener implements TextureView.SurfaceTextureListener {
    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
      TaldelorLog.d(TAG, "onSurfaceTextureAvailable " + width + " " + height);
      updateTextureViewSize(width, height);
      // The Surface wraps the new texture and is handed to the player only if one is already set.
      mSurface = new Surface(surface);
      attach();
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
      TaldelorLog.d(TAG, "onSurfaceTextureSizeChanged " + width + " " + height);
      updateTextureViewSize(width, height);
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
      TaldelorLog.d(TAG, "onSurfaceTextureDestroyed");
      detach();
      // The player is detached before the Surface is released; returning true lets the TextureView
      // release the SurfaceTexture.
      mSurface.release();
      mSurface = null;
      return true;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
  }
}
