/*
 * Drives GLSurfaceView's TextureView by calling its SurfaceTextureListener by hand. It checks that
 * the surface reaches a GLRoomPlayer and how each display mode scales the video. The player
 * subclass counts attachSurface and detachSurface calls and then passes each one on unchanged.
 */
package com.taldelor.live.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.taldelor.live.core.GLRoomSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GLSurfaceViewTest {

    /**
     * Only the X and Y scale entries of the view's transform matrix are compared.
     */
    private static float[] scale(TextureView texture) {
        float[] values = new float[9];
        texture.getTransform(new Matrix()).getValues(values);
        return new float[] {values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y]};
    }

    @Test
    public void displayModesScaleTheVideoAndTheSurfaceReachesThePlayer() {
        final List<Surface> attached = new ArrayList<Surface>();
        final int[] detached = new int[1];
        GLRoomPlayer player = new GLRoomPlayer(new GLRoomSession()) {
            @Override
            protected void attachSurface(Surface surface) {
                attached.add(surface);
                super.attachSurface(surface);
            }

            @Override
            protected void detachSurface() {
                detached[0]++;
                super.detachSurface();
            }
        };
        GLSurfaceView view = new GLSurfaceView(RuntimeEnvironment.getApplication());
        // The listener is taken from the view's first child, which the cast takes to be its
        // TextureView.
        TextureView texture = (TextureView) view.getChildAt(0);
        TextureView.SurfaceTextureListener surfaces = texture.getSurfaceTextureListener();
        player.setSurfaceView(view);
        surfaces.onSurfaceTextureAvailable(new SurfaceTexture(0), 400, 200);
        assertEquals(1, attached.size());

        // the native player reports a 100x100 video for the 400x200 surface
        player.onGetVideoSize(100, 100);
        // Before any mode is set, the 1:1 video fills the 200 height as a 200x200 square: 200/400
        // gives 0.5 across and 1 down.
        assertArrayEquals(new float[] {0.5f, 1f}, scale(texture), 0.001f);
        view.setDisplayMode(GLSurfaceView.SCREEN_FILL);
        // Fill covers the 400 width with a 400x400 square, so 400/200 gives 2 down.
        assertArrayEquals(new float[] {1f, 2f}, scale(texture), 0.001f);
        view.setDisplayMode(GLSurfaceView.SCREEN_STRETCH);
        assertArrayEquals(new float[] {1f, 1f}, scale(texture), 0.001f);
        view.setDisplayMode(GLSurfaceView.SCREEN_CENTER);
        // Center shows the video at its own 100x100: 100/400 across, 100/200 down.
        assertArrayEquals(new float[] {0.25f, 0.5f}, scale(texture), 0.001f);
        surfaces.onSurfaceTextureSizeChanged(null, 100, 400);
        // After a resize to 100x400, center gives 100/100 and 100/400; fit then gives the same,
        // since a width of 100 limits a square video to 100x100.
        assertArrayEquals(new float[] {1f, 0.25f}, scale(texture), 0.001f);
        view.setDisplayMode(GLSurfaceView.SCREEN_FIT);
        assertArrayEquals(new float[] {1f, 0.25f}, scale(texture), 0.001f);

        surfaces.onSurfaceTextureDestroyed(null);
        assertEquals(1, detached[0]);
        // Clearing the surface view detaches once more, even after the surface was destroyed, so
        // the count reaches 2.
        player.setSurfaceView(null);
        assertEquals(2, detached[0]);
        player.release();
    }
}
