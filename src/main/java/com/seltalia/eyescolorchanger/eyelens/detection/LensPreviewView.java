/*
 * Shows the edited photo with lens texture painted into two eye overlays, and lets the user pan
 * with one finger and pinch to zoom. Callers pass the photo to the constructor, give the two eye
 * bitmaps and their centres through setPrimaryImage and setSecondaryImage, and then choose the
 * lens, the opacity and which eyes show. On each draw, drawContent rebuilds an off-screen
 * composite at the photo's own size. onDraw then paints that composite scaled by scaleFactor
 * around centerX and centerY. Touch handling changes only the centre and the scale, then
 * invalidates.
 */
package com.seltalia.eyescolorchanger.eyelens.detection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.seltalia.eyescolorchanger.eyelens.R;

public class LensPreviewView extends View implements View.OnTouchListener {

    /**
     * Centres of the two eye overlays, in composite (photo) pixel coordinates.
     */
    float primaryX;
    float primaryY;
    float secondaryX;
    float secondaryY;

    public boolean hideMarkers;

    Bitmap primaryBitmap;
    Bitmap secondaryBitmap;


    int eyeMode = 0;
    boolean showBoth = true;
    boolean showPrimary;
    /**
     * showBoth overrides the two single flags; setEyeMode keeps exactly one of the three true.
     */
    boolean showSecondary;

    Bitmap lensBitmap;
    Bitmap backgroundBitmap;

    Canvas primaryCanvas;
    Canvas secondaryCanvas;

    /**
     * Alpha for the eye overlays, applied to overlayPaint at each draw.
     */
    int opacity;

    int maxWidth;
    int maxHeight;

    float deltaX;
    float deltaY;

    float lastTouchX;
    float lastTouchY;

    float scaleFactor = 1.0f;

    Context context;

    ScaleGestureDetector scaleDetector;

    float centerX;
    float centerY;

    Paint lensPaint;
    Paint overlayPaint;

    public Bitmap compositeBitmap;
    Canvas compositeCanvas;

    /**
     * Hit test against the composite as displayed: its size times scaleFactor, centred on centerX
     * and centerY. Example: a 1000x800 bitmap at scale 0.5 centred on (540,400) spans 290 to 790
     * horizontally. Only a hit records the start point for ACTION_MOVE.
     */
    boolean beginDrag(float x, float y) {

        float leftBound = centerX - compositeBitmap.getWidth() * .5f * scaleFactor;
        float topBound = centerY - compositeBitmap.getHeight() * .5f * scaleFactor;
        float rightBound = leftBound + compositeBitmap.getWidth() * scaleFactor;
        float bottomBound = topBound + compositeBitmap.getHeight() * scaleFactor;

        if (x < leftBound || x > rightBound || y < topBound || y > bottomBound) {
        } else {
            lastTouchX = x;
            lastTouchY = y;
            return true;
        }

        return false;

    }

    public LensPreviewView(Context context, int w, int h, Bitmap previewBitmap) {
        super(context);

        this.context = context;

        backgroundBitmap = previewBitmap;
        maxWidth = w;
        maxHeight = h;
        lensBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.eye_1);

        lensPaint = new Paint();
        // SRC_IN keeps lens pixels only where the eye bitmap is already opaque, so the lens takes
        // the eye's shape.
        lensPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        overlayPaint = new Paint();

        compositeBitmap = Bitmap.createBitmap(previewBitmap.getWidth(), previewBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        compositeCanvas = new Canvas(compositeBitmap);


        scaleDetector = new ScaleGestureDetector(context, new ZoomListener());
        setOnTouchListener(this);

        centerX = w * .5f;
        centerY = h * .5f;

        // Fits the longer side of the image to the matching view dimension: a 2160x1440 photo in a
        // 1080-wide view gives 0.5.
        if (compositeBitmap.getWidth() >= compositeBitmap.getHeight()) {
            scaleFactor = 1f * w / compositeBitmap.getWidth();
        } else {
            scaleFactor = 1f * h / compositeBitmap.getHeight();
        }

        // A zero width or height from the caller would make the factor 0, so it falls back to 1.
        if (scaleFactor == 0) scaleFactor = 1;
    }

    void drawContent(Canvas coreCanvas) {

        // Cleared first because the composite is reused and the photo may be missing or recycled.
        coreCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            coreCanvas.drawBitmap(backgroundBitmap, 0, 0, null);
        }

        // Scales the lens so its width matches the eye bitmap: a 400-pixel lens on a 100-pixel eye
        // gives 0.25, applied around the eye's centre.
        float scale = 1f * primaryBitmap.getWidth() / lensBitmap.getWidth();

        primaryCanvas.save();
        primaryCanvas.scale(scale, scale, primaryBitmap.getWidth() * .5f, primaryBitmap.getHeight() * .5f);
        primaryCanvas.drawBitmap(lensBitmap, primaryBitmap.getWidth() * .5f - lensBitmap.getWidth() * .5f,
                primaryBitmap.getHeight() * .5f - lensBitmap.getHeight() * .5f, lensPaint);

        primaryCanvas.restore();

        scale = 1f * secondaryBitmap.getWidth() / lensBitmap.getWidth();

        secondaryCanvas.save();

        secondaryCanvas.scale(scale, scale,
                secondaryBitmap.getWidth() * .5f, secondaryBitmap.getHeight() * .5f);
        secondaryCanvas.drawBitmap(lensBitmap, secondaryBitmap.getWidth() * .5f - lensBitmap.getWidth() * .5f,
                secondaryBitmap.getHeight() * .5f - lensBitmap.getHeight() * .5f, lensPaint);

        secondaryCanvas.restore();

        // hideMarkers hides both overlays regardless of the eye mode.
        if (!hideMarkers) {

            if (showPrimary || showBoth) {

                coreCanvas.drawBitmap(primaryBitmap, primaryX - primaryBitmap.getWidth() * .5f,
                        primaryY - primaryBitmap.getHeight() * .5f, overlayPaint);

            }

            if (showSecondary || showBoth) {

                coreCanvas.drawBitmap(secondaryBitmap, secondaryX - secondaryBitmap.getWidth() * .5f,
                        secondaryY - secondaryBitmap.getHeight() * .5f, overlayPaint);

            }

        }

    }

    /**
     * Copies to a mutable ARGB_8888 bitmap because a Canvas needs a mutable target, and lens
     * painting then leaves the caller's bitmap unchanged. Both images must be set before the first
     * draw, which uses them without null checks.
     */
    public void setPrimaryImage(Bitmap bitmap, float x, float y) {

        primaryBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        primaryX = x;
        primaryY = y;
        primaryCanvas = new Canvas(primaryBitmap);

        invalidate();

    }

    public void setSecondaryImage(Bitmap bitmap, float x, float y) {

        secondaryBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        secondaryX = x;
        secondaryY = y;
        secondaryCanvas = new Canvas(secondaryBitmap);

        invalidate();

    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    @Override
    protected void onDraw(Canvas coreCanvas) {

        super.onDraw(coreCanvas);

        overlayPaint.setAlpha(opacity);

        drawContent(compositeCanvas);

        coreCanvas.save();
        coreCanvas.scale(scaleFactor, scaleFactor, centerX, centerY);
        coreCanvas.drawBitmap(compositeBitmap, centerX - compositeBitmap.getWidth() * .5f, centerY - compositeBitmap.getHeight() * .5f, null);
        coreCanvas.restore();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width comes from the spec; height is fixed to the constructor's h.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), maxHeight);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        boolean handled = true;
        float x, y;

        int pointerCount = event.getPointerCount();

        if (pointerCount == 1) {

            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:

                    handled = beginDrag(event.getX(), event.getY());

                    break;

                case MotionEvent.ACTION_UP:
                    break;

                case MotionEvent.ACTION_MOVE:

                    // Delta from the previous event, divided by the zoom before it moves the
                    // centre.
                    deltaX = event.getX() - lastTouchX;
                    deltaY = event.getY() - lastTouchY;

                    centerX = centerX + (deltaX / scaleFactor);

                    centerY = centerY + (deltaY / scaleFactor);

                    // Keep the centre inside the view
                    if (centerX < 0 || centerX > maxWidth) centerX = centerX > 0 ? maxWidth : 0;
                    // Each axis is clamped on its own: a centre x of -30 becomes 0 while y stays
                    // put.
                    if (centerY < 0 || centerY > maxHeight) centerY = centerY > 0 ? maxHeight : 0;

                    lastTouchX = event.getX();
                    lastTouchY = event.getY();

                    invalidate();

                    break;

                default:

                    handled = true;
                    break;
            }

        } else {

            scaleDetector.onTouchEvent(event);

            handled = true;
        }

        return handled;

    }

    /**
     * 1 shows only the primary eye, 2 only the secondary, 3 both. Any other value leaves the flags
     * as they were but still redraws.
     */
    public void setEyeMode(int mode) {

        switch (mode) {

            case 1:

                showPrimary = true;
                showSecondary = false;
                showBoth = false;
                break;

            case 2:

                showPrimary = false;
                showSecondary = true;
                showBoth = false;
                break;

            case 3:

                showPrimary = false;
                showSecondary = false;
                showBoth = true;
                break;

        }

        invalidate();

    }

    public void setOpacity(int progress) {
        opacity = progress;
        invalidate();
    }

    class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // Projected displayed width after this step; steps that would shrink it below half the
            // bitmap width are ignored. Example: width 1000 at 0.6 with a factor of 0.8 gives 480,
            // which is under 500, so the zoom stays at 0.6.
            float minBound = scaleFactor * detector.getScaleFactor() * compositeBitmap.getWidth();

            if (minBound < compositeBitmap.getWidth() / 2) return true;

            scaleFactor *= detector.getScaleFactor();

            invalidate();

            return true;
        }

    }

    /**
     * Does not invalidate; the new value shows at the next redraw.
     */
    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void setSelectedLens(int lensResourceID) {

        hideMarkers = false;
        // The old lens is recycled before the new resource is decoded, and the markers are shown
        // again.
        lensBitmap.recycle();
        lensBitmap = null;
        lensBitmap = BitmapFactory.decodeResource(getResources(), lensResourceID);
        invalidate();

    }

}
