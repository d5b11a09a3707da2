/*
 * Robolectric checks of the photo and eye editing views: BitmapSampler's sizing and decoding,
 * LensRenderer's handle order, and the touch, clamping, cropping and drawing rules of
 * LensEditView, EyeMaskView and LensPreviewView. Each test builds its view at fixed sizes over a
 * plain grey bitmap, drives it with the shared touch helpers and asserts coordinates traced from
 * those sizes. A refused touch shows as a false dispatch or as a value left unchanged.
 */
package com.seltalia.eyescolorchanger.eyelens.detection;

import static com.seltalia.eyescolorchanger.eyelens.TestSupport.pinch;
import static com.seltalia.eyescolorchanger.eyelens.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;

import com.seltalia.eyescolorchanger.eyelens.TestSupport;
import com.seltalia.eyescolorchanger.eyelens.widgets.DraggableBitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DetectionTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Bitmap photo(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        return bitmap;
    }

    /**
     * One down, one move and one up, so the whole offset arrives in a single move with no
     * in-between positions.
     */
    private static void drag(android.view.View view, float x, float y, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    @Test
    public void sampleSizeTakesSmallerRoundedRatioAndNeverUpsamples() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // 4000x3000 into 1000x1000 gives ratios 4 and 3, so 3 is expected. The full size gives 1.
        // At 1400 wide the 1.4 ratio rounds to 1, below the height's 3.
        assertEquals(3, BitmapSampler.calculateInSampleSize(options, 1000, 1000));
        assertEquals(1, BitmapSampler.calculateInSampleSize(options, 4000, 3000));
        options.outWidth = 1400;
        assertEquals(1, BitmapSampler.calculateInSampleSize(options, 1000, 1000));
    }

    @Test
    public void sampledDecodeClosesBothStreams() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo(40, 40).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        int[] closed = {0};
        Uri uri = Uri.parse("content://photos/1");
        // Each open gets a fresh stream over the same bytes, and each stream counts its close in
        // the shared array; the test expects two opens, both closed.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg.toByteArray()) {
            @Override
            public void close() {
                closed[0]++;
            }
        });
        assertEquals(20, BitmapSampler.decodeSampledBitmap(context, uri, 20, 20).getWidth());
        assertEquals(2, closed[0]);
    }

    @Test
    public void handleOrderFollowsXAndTieKeepsLeftFirst() {
        Bitmap source = photo(200, 300);
        LensRenderer renderer = new LensRenderer(context, source, new DraggableBitmap(context, 320, 376, source));
        // The left handle lies right of the right one, so the min getters report the right
        // handle's (50, 90) although 10 is the smaller y; on the x tie below, the left handle
        // counts as the minimum.
        renderer.leftHandle.setX(150);
        renderer.leftHandle.setY(10);
        renderer.rightHandle.setX(50);
        renderer.rightHandle.setY(90);
        assertEquals(50, renderer.getMinHandleX(), 0);
        assertEquals(90, renderer.getMinHandleY(), 0);
        assertEquals(150, renderer.getMaxHandleX(), 0);
        assertEquals(10, renderer.getMaxHandleY(), 0);

        renderer.rightHandle.setX(150);
        assertEquals(10, renderer.getMinHandleY(), 0);
        assertEquals(90, renderer.getMaxHandleY(), 0);
    }

    @Test
    public void faceHandlesStayOnPhotoAndTouchesOffPhotoAreRefused() {
        Bitmap source = photo(200, 300);
        LensEditView face = new LensEditView(context, 320, 376, new DraggableBitmap(context, 320, 376, source));
        // The photo's corner is at (60, 38); the left handle starts at (67, 150) on it.
        assertFalse(touch(face, MotionEvent.ACTION_DOWN, 20, 20));
        // Touches are in view space, with the photo offset by (60, 38), so the handle lies under
        // (127, 188). Moving 100 left would give photo x -33 and is refused, 60 left gives 7, and
        // 200 down would give y 350, past the photo's 300 rows.
        drag(face, 127, 188, -100, 0);
        assertEquals(67, face.renderer.leftHandle.getX(), 0.01);
        drag(face, 127, 188, -60, 0);
        assertEquals(7, face.renderer.leftHandle.getX(), 0.01);
        drag(face, 67, 188, 0, 200);
        assertEquals(150, face.renderer.leftHandle.getY(), 0.01);
    }

    /** A 50x30 crop of a 400x400 source, at scale 6.4 in a 320x188 view: iris at (192, 94), radius 64 on screen. */
    private EyeMaskView eye() {
        EyeMaskView eye = new EyeMaskView(context, 320, 188, photo(400, 400));
        eye.setCx(200);
        eye.setCy(200);
        eye.setEyeDistance(100);
        eye.initEyeRegion();
        return eye;
    }

    @Test
    public void eyeTouchesPickIrisRadiusOrLidsAndKeepThemInBounds() {
        EyeMaskView eye = eye();
        assertEquals(6.4f, eye.scale, 0.001);
        assertEquals(30, eye.topLeftHandle.y, 0.01);
        assertFalse(touch(eye, MotionEvent.ACTION_DOWN, 10, 10));

        // The iris rim sits at 192 + 64 = 256, and 6.4 px outwards adds one source pixel, taking
        // the radius from 10 to 11. The top-left handle follows to 192 - 70.4 = 121.6 and 94 -
        // 70.4 = 23.6.
        drag(eye, 256, 94, 6.4f, 0);
        assertEquals(11, eye.eyeRadius, 0.01);
        assertEquals(121.6f, eye.topLeftHandle.x, 0.01);
        assertEquals(23.6f, eye.topLeftHandle.y, 0.01);
        drag(eye, 262.4f, 94, -100, 0);
        assertEquals(11, eye.eyeRadius, 0.01);

        // The lid may not rise above the iris top at 23.6. It may drop 60 to 83.6, but not on to
        // 103.6, which is past the iris centre at 94.
        drag(eye, 121.6f, 23.6f, 0, -5);
        assertEquals(23.6f, eye.topLeftHandle.y, 0.01);
        drag(eye, 121.6f, 23.6f, 0, 60);
        assertEquals(83.6f, eye.topLeftHandle.y, 0.01);
        drag(eye, 121.6f, 83.6f, 0, 20);
        assertEquals(83.6f, eye.topLeftHandle.y, 0.01);

        // The bottom-right handle starts at 94 + 70.4 = 164.4; a move 100 down from 114.4 would
        // leave the 188-row view.
        drag(eye, 262.4f, 164.4f, 0, -50);
        assertEquals(114.4f, eye.bottomRightHandle.y, 0.01);
        drag(eye, 262.4f, 114.4f, 0, 100);
        assertEquals(114.4f, eye.bottomRightHandle.y, 0.01);

        // Screen (32, -12.8) divided by 6.4 moves the centre by 5 and -2 source pixels, and the
        // handle shifts the same 32 on screen.
        drag(eye, 192, 94, 32, -12.8f);
        assertEquals(35, eye.getCx(), 0.01);
        assertEquals(13, eye.getCy(), 0.01);
        assertEquals(294.4f, eye.bottomRightHandle.x, 0.01);
    }

    @Test
    public void eyeNearPhotoEdgeIsCroppedInsidePhoto() {
        // Near the bottom-left corner the 30-row crop starts at 400 - 30 = 370 and its left edge
        // clamps to 0. The centre therefore sits at (10, 395 - 370) in the crop, and the mask
        // keeps its 20 px.
        EyeMaskView corner = new EyeMaskView(context, 320, 188, photo(400, 400));
        corner.setCx(10);
        corner.setCy(395);
        corner.setEyeDistance(100);
        corner.initEyeRegion();
        assertEquals(0, corner.cropLeft, 0);
        assertEquals(370, corner.cropTop, 0);
        assertEquals(10, corner.getCx(), 0.01);
        assertEquals(25, corner.getCy(), 0.01);
        assertEquals(20, corner.getEyeMask().getWidth());
    }

    /** At 1.5 px per dp the lids bulge 38 px: each curve peaks 19 px beyond its handles (y 30 and 158). */
    @Test
    @Config(qualifiers = "hdpi")
    public void shownLidCurvesBulgeAsFarAsTheMask() {
        // Column 192 is the iris centre, and handles at 94 ± 64 put the peaks at 30 - 19 and 158 +
        // 19.
        Bitmap screen = TestSupport.render(eye(), 320, 188);
        assertEquals(Color.RED, screen.getPixel(192, 11));
        assertEquals(Color.RED, screen.getPixel(192, 177));
    }

    @Test
    public void eyeMaskIsIrisDiscCutByLids() {
        EyeMaskView eye = eye();
        // The mask is the square around the iris disc, 2 × 10 px: its centre and a point near its
        // top are opaque, while the corner outside the disc is clear.
        Bitmap mask = eye.getEyeMask();
        assertEquals(20, mask.getWidth());
        assertEquals(20, mask.getHeight());
        assertEquals(255, Color.alpha(mask.getPixel(10, 2)));
        assertEquals(255, Color.alpha(mask.getPixel(10, 10)));
        assertEquals(0, Color.alpha(mask.getPixel(0, 0)));

        // Both top lids down to the iris centre line: the disc's top half is cut away.
        drag(eye, 128, 30, 0, 64);
        drag(eye, 256, 30, 0, 64);
        mask = eye.getEyeMask();
        assertEquals(0, Color.alpha(mask.getPixel(10, 2)));
        assertEquals(255, Color.alpha(mask.getPixel(10, 15)));
    }

    @Test
    public void previewPansWithinViewAndRefusesZoomBelowHalf() {
        // A 600x400 photo fits a 320 px wide view at 0.533, drawn from y 81 to 295 about (160, 188).
        LensPreviewView preview = new LensPreviewView(context, 320, 376, photo(600, 400));
        float fit = preview.getScaleFactor();
        assertEquals(320f / 600, fit, 0.001);
        assertFalse(touch(preview, MotionEvent.ACTION_DOWN, 160, 10));

        assertTrue(touch(preview, MotionEvent.ACTION_DOWN, 160, 188));
        // A move 1000 px right would shift the centre by 1000/fit, so it clamps at 320, the view's
        // right edge. The next move counts from the last touch at 1160, shifting the clamped
        // centre by -100/fit and 10/fit.
        touch(preview, MotionEvent.ACTION_MOVE, 1160, 188);
        assertEquals(320, preview.centerX, 0.01);
        touch(preview, MotionEvent.ACTION_MOVE, 1060, 198);
        assertEquals(320 - 100 / fit, preview.centerX, 0.01);
        assertEquals(188 + 10 / fit, preview.centerY, 0.01);

        // Halving the span asks for half the fit scale, and the scale stays at fit; widening it
        // back must zoom past 1.5 times fit.
        pinch(preview, 160, 188, 300, 150);
        assertEquals(fit, preview.getScaleFactor(), 0.0001);
        pinch(preview, 160, 188, 150, 300);
        assertTrue(preview.getScaleFactor() > 1.5f * fit);
    }
}
