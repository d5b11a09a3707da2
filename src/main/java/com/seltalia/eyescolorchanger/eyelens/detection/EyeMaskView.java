/*
 * Lets the user fit an eye outline over a crop of a source photo and renders it as an alpha mask.
 * Callers set the eye center and eye distance in source pixels, then call initEyeRegion, which
 * crops around the eye, fits the crop to the view width and places four lid handles at the corners
 * of the box around the iris circle. The iris center and radius are kept in crop pixels and the
 * handles in view pixels, with scale and the getImage* edges converting between them. onTouch
 * picks a drag mode on touch-down and edits that state on each move, onDraw paints it, and
 * getEyeMask cuts the iris disc to the lid outline.
 */
package com.seltalia.eyescolorchanger.eyelens.detection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

@SuppressLint("ViewConstructor")
public class EyeMaskView extends View implements View.OnTouchListener {
    /**
     * Source pixels until initEyeRegion succeeds, crop pixels afterwards, where onDraw and
     * getEyeMask read it.
     */
    public float centerX;
    public float centerY;
    /**
     * Crop of sourceBitmap made by initEyeRegion; null until that succeeds.
     */
    public Bitmap eyeImage;
    /**
     * When true, onDraw shows the mask from getEyeMask in place of the editor.
     */
    boolean showMask;
    // 0 = none, 1 = move, 2 = resize, 3..6 = top-left, top-right, bottom-left, bottom-right handle
    int dragMode = 0;
    /**
     * Radius of the green center dot and of the radius-handle dot in pixels after the constructor;
     * it is also the smallest on-screen iris radius a resize allows.
     */
    public int centerRadius = 8;
    /**
     * Source pixels; it fixes the crop size and the starting iris radius.
     */
    public float eyeDistance;
    /**
     * Crop pixels, so its on-screen size is eyeRadius times scale.
     */
    public float eyeRadius;
    RectF bounds = new RectF();
    /**
     * View pixels; all four handles stay null until initEyeRegion succeeds.
     */
    public FloatPoint topLeftHandle;
    public FloatPoint topRightHandle;
    public int handleRadius = 8;
    /**
     * How far the lid curves bulge beyond the handle midpoints, on screen and in the mask. In dp
     * until the constructor converts it to pixels.
     */
    int lidBulge = 25;
    public FloatPoint bottomLeftHandle;
    public FloatPoint bottomRightHandle;
    /**
     * Last move step in view pixels, shared by the handle updates of the same step.
     */
    float dragDeltaX;
    float dragDeltaY;
    /**
     * Finger position of the last applied step, first set by the hit tests on touch-down.
     */
    float lastTouchX;
    float lastTouchY;
    Paint handleLinePaint;
    Paint handleFillPaint;
    Paint eyeCirclePaint;
    Paint centerPaint;
    /**
     * View pixels per crop pixel; 1 until initEyeRegion fits the crop width to the view.
     */
    float scale = 1.0f;
    int viewWidth;
    int viewHeight;
    Bitmap sourceBitmap;

    /**
     * Crop origin inside sourceBitmap, in source pixels.
     */
    public float cropLeft;
    public float cropTop;

    /**
     * width and height are the fixed view size that onMeasure reports.
     */
    public EyeMaskView(Context context, int width, int height, Bitmap bitmap) {
        super(context);
        // The view handles its own touches through onTouch.
        setOnTouchListener(this);
        this.viewWidth = width;
        this.viewHeight = height;
        this.sourceBitmap = bitmap;
        this.handleLinePaint = new Paint();
        this.handleLinePaint.setColor(Color.RED);
        this.handleLinePaint.setStrokeWidth(10.0f);
        this.handleLinePaint.setStyle(Paint.Style.STROKE);
        this.handleFillPaint = new Paint();
        this.handleFillPaint.setColor(Color.RED);
        this.eyeCirclePaint = new Paint();
        this.eyeCirclePaint.setColor(Color.GREEN);
        this.eyeCirclePaint.setStrokeWidth(5.0f);
        this.eyeCirclePaint.setStyle(Paint.Style.STROKE);
        this.centerPaint = new Paint();
        this.centerPaint.setColor(Color.GREEN);
        // The dp fields are converted once here; converting again would scale them twice.
        this.handleRadius = dpToPx(this.handleRadius);
        this.centerRadius = dpToPx(this.centerRadius);
        this.lidBulge = dpToPx(this.lidBulge);
    }

    public int dpToPx(int dp) {
        // Rounds to the nearest pixel: at density 3, 8 dp gives 24.5 and truncates to 24.
        return (int) (getContext().getResources().getDisplayMetrics().density * dp + 0.5d);
    }

    public FloatPoint toImageSpace(FloatPoint floatPoint) {
        // Inverse of the crop-to-view mapping: with image left 0, top 426 and scale 10.8, view
        // point (648, 750) maps to crop point (60, 30).
        return new FloatPoint((floatPoint.x - getImageLeft()) / this.scale, (floatPoint.y - getImageTop()) / this.scale);
    }

    boolean hitCenter(float x, float y) {
        // The box side equals the radius, so it reaches half a radius each way: radius 20 at scale
        // 10.8 gives a 216 px square, 108 px around the center.
        float side = this.eyeRadius * this.scale;
        float left = getImageLeft() + (this.centerX * this.scale) - side * 0.5f;
        float top = getImageTop() + (this.centerY * this.scale) - side * 0.5f;
        if (x < left || x > side + left || y < top || y > side + top) {
            return false;
        }
        // Storing the touch lets the first move measure its step from the touch-down point; each
        // hit test does the same.
        this.lastTouchX = x;
        this.lastTouchY = y;
        return true;
    }

    boolean hitTopLeftHandle(float x, float y) {
        // The box is four handle radii wide, twice the drawn dot: a 24 px radius accepts touches
        // 48 px either way.
        float left = this.topLeftHandle.x - this.handleRadius * 2;
        float top = this.topLeftHandle.y - this.handleRadius * 2;
        if (x < left || x > left + this.handleRadius * 4 || y < top || y > top + this.handleRadius * 4) {
            return false;
        }
        this.lastTouchX = x;
        this.lastTouchY = y;
        return true;
    }

    boolean hitTopRightHandle(float x, float y) {
        float left = this.topRightHandle.x - this.handleRadius * 2;
        float top = this.topRightHandle.y - this.handleRadius * 2;
        if (x < left || x > left + this.handleRadius * 4 || y < top || y > top + this.handleRadius * 4) {
            return false;
        }
        this.lastTouchX = x;
        this.lastTouchY = y;
        return true;
    }

    boolean hitBottomLeftHandle(float x, float y) {
        float left = this.bottomLeftHandle.x - this.handleRadius * 2;
        float top = this.bottomLeftHandle.y - this.handleRadius * 2;
        if (x < left || x > left + this.handleRadius * 4 || y < top || y > top + this.handleRadius * 4) {
            return false;
        }
        this.lastTouchX = x;
        this.lastTouchY = y;
        return true;
    }

    public float getCx() {
        return this.centerX;
    }

    public float getCy() {
        return this.centerY;
    }

    public float getEyeDistance() {
        return this.eyeDistance;
    }

    public Bitmap getEyeMask() {
        // Same size as the crop so the lid path can be drawn in crop pixels.
        Bitmap outline = Bitmap.createBitmap(this.eyeImage.getWidth(), this.eyeImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas outlineCanvas = new Canvas(outline);
        // Square of side twice the iris radius, truncated to whole pixels: radius 20 gives 40 by
        // 40.
        Bitmap mask = Bitmap.createBitmap((int) (this.eyeRadius * 2.0f), (int) (this.eyeRadius * 2.0f), Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(mask);
        Paint outlinePaint = new Paint();
        outlinePaint.setColor(Color.BLACK);
        Paint discPaint = new Paint();
        discPaint.setColor(Color.GREEN);
        // Only the disc's alpha matters; its color is replaced by the SRC_IN draw below.
        maskCanvas.drawCircle(mask.getWidth() * 0.5f, mask.getHeight() * 0.5f, mask.getWidth() * 0.5f, discPaint);
        // Lid outline in crop pixels: a top curve between the top handles, straight sides, and a
        // bottom curve between the bottom handles. The curves bulge lidBulge beyond the handle
        // midpoints, measured in view pixels before the division by scale.
        Path path = new Path();
        path.moveTo((this.topLeftHandle.x - getImageLeft()) / this.scale, (this.topLeftHandle.y - getImageTop()) / this.scale);
        // The control point sits lidBulge above the midpoint of the top handles, and a quadratic
        // curve peaks halfway to its control point: handles at view y 500 with lidBulge 75 give
        // control y 425 and apex 462.5, before the shift and division to crop pixels.
        path.quadTo((((this.topRightHandle.x + this.topLeftHandle.x) / 2.0f) - getImageLeft()) / this.scale, (((((this.topRightHandle.y - this.lidBulge) + this.topLeftHandle.y) - this.lidBulge) / 2.0f) - getImageTop()) / this.scale, (this.topRightHandle.x - getImageLeft()) / this.scale, (this.topRightHandle.y - getImageTop()) / this.scale);
        path.lineTo((this.bottomRightHandle.x - getImageLeft()) / this.scale, (this.bottomRightHandle.y - getImageTop()) / this.scale);
        path.quadTo((((this.bottomLeftHandle.x + this.bottomRightHandle.x) / 2.0f) - getImageLeft()) / this.scale, (((((this.bottomLeftHandle.y + this.lidBulge) + this.bottomRightHandle.y) + this.lidBulge) / 2.0f) - getImageTop()) / this.scale, (this.bottomLeftHandle.x - getImageLeft()) / this.scale, (this.bottomLeftHandle.y - getImageTop()) / this.scale);
        path.lineTo((this.topLeftHandle.x - getImageLeft()) / this.scale, (this.topLeftHandle.y - getImageTop()) / this.scale);
        // outlinePaint keeps the default fill style, so the closed outline is filled black.
        outlineCanvas.drawPath(path, outlinePaint);
        Paint srcInPaint = new Paint();
        srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // SRC_IN keeps the outline's black only where the disc is opaque, leaving black inside
        // both disc and lids and transparent elsewhere. The offset puts crop point (centerX,
        // centerY) at the mask center: a 40 px mask and center (60, 30) draw the outline at (-40,
        // -10).
        maskCanvas.drawBitmap(outline, (mask.getWidth() * 0.5f) - this.centerX, (mask.getHeight() * 0.5f) - this.centerY, srcInPaint);
        return mask;
    }

    float getImageBottom() {
        // The scaled crop is centered in the view: a 1500 px tall view, 60 px crop and scale 10.8
        // give top 750 - 324 = 426. Because scale fits the width, left is 0 and right is
        // viewWidth.
        return (this.viewHeight * 0.5f) + ((this.eyeImage.getHeight() * this.scale) * 0.5f);
    }

    float getImageLeft() {
        return (this.viewWidth * 0.5f) - ((this.eyeImage.getWidth() * this.scale) * 0.5f);
    }

    public float getImageRight() {
        return (this.viewWidth * 0.5f) + ((this.eyeImage.getWidth() * this.scale) * 0.5f);
    }

    public float getImageTop() {
        return (this.viewHeight * 0.5f) - ((this.eyeImage.getHeight() * this.scale) * 0.5f);
    }

    boolean hitBottomRightHandle(float x, float y) {
        float left = this.bottomRightHandle.x - this.handleRadius * 2;
        float top = this.bottomRightHandle.y - this.handleRadius * 2;
        if (x < left || x > left + this.handleRadius * 4 || y < top || y > top + this.handleRadius * 4) {
            return false;
        }
        this.lastTouchX = x;
        this.lastTouchY = y;
        return true;
    }

    // The radius handle sits on the right edge of the eye circle.
    boolean hitRadiusHandle(float x, float y) {
        float left = ((getImageLeft() + (this.centerX * this.scale)) + (this.eyeRadius * this.scale)) - this.handleRadius * 2;
        float top = (getImageTop() + (this.centerY * this.scale)) - this.handleRadius * 2;
        if (x < left || x > left + this.handleRadius * 4 || y < top || y > top + this.handleRadius * 4) {
            return false;
        }
        this.lastTouchX = x;
        this.lastTouchY = y;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The mask replaces the editor and is centered in the view, not at the eye; the canvas
        // scale makes each mask pixel as large as a crop pixel on screen.
        if (this.showMask) {
            Bitmap eyeMask = getEyeMask();
            canvas.save();
            canvas.scale(this.scale, this.scale, this.viewWidth * 0.5f, this.viewHeight * 0.5f);
            canvas.drawBitmap(eyeMask, (this.viewWidth * 0.5f) - (eyeMask.getWidth() * 0.5f), (this.viewHeight * 0.5f) - (eyeMask.getHeight() * 0.5f), null);
            canvas.restore();
            return;
        }
        // Any exception, such as from a null eyeImage or null handles before initEyeRegion
        // succeeds, is caught and the rest of the frame is not drawn.
        try {
            canvas.save();
            // Scaling about the view center moves the centered, unscaled crop onto getImageLeft
            // and getImageTop, so crop coordinates are drawn as they are.
            canvas.scale(this.scale, this.scale, this.viewWidth * 0.5f, this.viewHeight * 0.5f);
            float unscaledLeft = (this.viewWidth * 0.5f) - (this.eyeImage.getWidth() * 0.5f);
            float unscaledTop = (this.viewHeight * 0.5f) - (this.eyeImage.getHeight() * 0.5f);
            canvas.drawBitmap(this.eyeImage, unscaledLeft, unscaledTop, null);
            canvas.drawCircle(unscaledLeft + this.centerX, unscaledTop + this.centerY, this.eyeRadius, this.eyeCirclePaint);
            // Dividing by scale keeps the dot centerRadius pixels on screen, as initEyeRegion does
            // for the circle's stroke.
            canvas.drawCircle(unscaledLeft + this.centerX, unscaledTop + this.centerY, this.centerRadius / this.scale, this.centerPaint);
            canvas.restore();
            // Handles are already in view pixels, so they are drawn after the scale is undone.
            canvas.save();
            // Radius-handle dot at the circle's rightmost point, where hitRadiusHandle looks.
            canvas.drawCircle(getImageLeft() + (this.centerX * this.scale) + (this.eyeRadius * this.scale), getImageTop() + (this.centerY * this.scale), this.centerRadius, this.centerPaint);
            canvas.drawCircle(this.topLeftHandle.x, this.topLeftHandle.y, this.handleRadius, this.handleFillPaint);
            canvas.drawCircle(this.topRightHandle.x, this.topRightHandle.y, this.handleRadius, this.handleFillPaint);
            canvas.drawCircle(this.bottomLeftHandle.x, this.bottomLeftHandle.y, this.handleRadius, this.handleFillPaint);
            canvas.drawCircle(this.bottomRightHandle.x, this.bottomRightHandle.y, this.handleRadius, this.handleFillPaint);
            Path topLid = new Path();
            topLid.moveTo(this.topLeftHandle.x, this.topLeftHandle.y);
            // The lid curves bulge lidBulge beyond the handle midpoints, upward on top and
            // downward below, as in getEyeMask.
            topLid.quadTo((this.topRightHandle.x + this.topLeftHandle.x) / 2.0f, (((this.topRightHandle.y - this.lidBulge) + this.topLeftHandle.y) - this.lidBulge) / 2.0f, this.topRightHandle.x, this.topRightHandle.y);
            canvas.drawPath(topLid, this.handleLinePaint);
            Path bottomLid = new Path();
            bottomLid.moveTo(this.bottomLeftHandle.x, this.bottomLeftHandle.y);
            bottomLid.quadTo((this.bottomLeftHandle.x + this.bottomRightHandle.x) / 2.0f, (((this.bottomRightHandle.y + this.lidBulge) + this.bottomLeftHandle.y) + this.lidBulge) / 2.0f, this.bottomRightHandle.x, this.bottomRightHandle.y);
            canvas.drawPath(bottomLid, this.handleLinePaint);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measure specs are overridden by the size given to the constructor.
        setMeasuredDimension(this.viewWidth, this.viewHeight);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The action is compared whole, so multi-touch actions that carry a pointer index match no
        // branch and return false.
        int action = motionEvent.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_MOVE) {
                    // Each step applies the change since lastTouchX/Y; a move a mode rejects
                    // leaves that position as it was, so the next step is measured from the last
                    // accepted point.
                    switch (this.dragMode) {
                        case 1:
                            this.dragDeltaX = motionEvent.getX() - this.lastTouchX;
                            // The center moves in crop pixels and the handles in view pixels: a 54
                            // px drag at scale 10.8 shifts the center 5 crop pixels and every
                            // handle 54 px, so they stay together.
                            this.centerX += this.dragDeltaX / this.scale;
                            this.lastTouchX = motionEvent.getX();
                            this.dragDeltaY = motionEvent.getY() - this.lastTouchY;
                            this.centerY += this.dragDeltaY / this.scale;
                            this.lastTouchY = motionEvent.getY();
                            this.topLeftHandle.x += this.dragDeltaX;
                            this.topLeftHandle.y += this.dragDeltaY;
                            this.topRightHandle.x += this.dragDeltaX;
                            this.topRightHandle.y += this.dragDeltaY;
                            this.bottomLeftHandle.x += this.dragDeltaX;
                            this.bottomLeftHandle.y += this.dragDeltaY;
                            this.bottomRightHandle.x += this.dragDeltaX;
                            this.bottomRightHandle.y += this.dragDeltaY;
                            break;
                        case 2:
                            // Only horizontal motion resizes: the radius grows by dx/scale crop
                            // pixels and each handle moves dx outward on both axes, staying on the
                            // corners of the box around the circle. The new radius must stay above
                            // the center dot's on-screen size.
                            this.dragDeltaX = motionEvent.getX() - this.lastTouchX;
                            if (this.eyeRadius + (this.dragDeltaX / this.scale) > this.centerRadius / this.scale) {
                                this.eyeRadius += this.dragDeltaX / this.scale;
                                this.lastTouchX = motionEvent.getX();
                                this.topLeftHandle.x -= this.dragDeltaX;
                                this.topLeftHandle.y -= this.dragDeltaX;
                                this.topRightHandle.x += this.dragDeltaX;
                                this.topRightHandle.y -= this.dragDeltaX;
                                this.bottomLeftHandle.x -= this.dragDeltaX;
                                this.bottomLeftHandle.y += this.dragDeltaX;
                                this.bottomRightHandle.x += this.dragDeltaX;
                                this.bottomRightHandle.y += this.dragDeltaX;
                                break;
                            }
                            break;
                        case 3:
                            this.dragDeltaY = motionEvent.getY() - this.lastTouchY;
                            // Top handles move only vertically, between the circle's top and its
                            // center line in view pixels: with center y 750 and scaled radius 216,
                            // from 534 to 750.
                            if (this.topLeftHandle.y + this.dragDeltaY >= getImageTop() + (this.centerY * this.scale) - (this.eyeRadius * this.scale) && this.topLeftHandle.y + this.dragDeltaY <= getImageTop() + (this.centerY * this.scale)) {
                                this.topLeftHandle.y += this.dragDeltaY;
                                this.lastTouchY = motionEvent.getY();
                            }
                            break;
                        case 4:
                            this.dragDeltaY = motionEvent.getY() - this.lastTouchY;
                            if (this.topRightHandle.y + this.dragDeltaY >= getImageTop() + (this.centerY * this.scale) - (this.eyeRadius * this.scale) && this.topRightHandle.y + this.dragDeltaY <= getImageTop() + (this.centerY * this.scale)) {
                                this.topRightHandle.y += this.dragDeltaY;
                                this.lastTouchY = motionEvent.getY();
                            }
                            break;
                        case 5:
                            this.dragDeltaY = motionEvent.getY() - this.lastTouchY;
                            // Bottom handles stay between the center line and the circle's bottom,
                            // 750 to 966 in the same example; case 6 keeps the same inclusive
                            // range through early breaks.
                            if (this.bottomLeftHandle.y + this.dragDeltaY >= getImageTop() + (this.centerY * this.scale) && this.bottomLeftHandle.y + this.dragDeltaY <= getImageTop() + (this.centerY * this.scale) + (this.eyeRadius * this.scale)) {
                                this.bottomLeftHandle.y += this.dragDeltaY;
                                this.lastTouchY = motionEvent.getY();
                            }
                            break;
                        case 6:
                            this.dragDeltaY = motionEvent.getY() - this.lastTouchY;
                            if (this.bottomRightHandle.y + this.dragDeltaY < getImageTop() + (this.centerY * this.scale)) {
                                break;
                            }
                            if (this.bottomRightHandle.y + this.dragDeltaY > getImageTop() + (this.centerY * this.scale) + (this.eyeRadius * this.scale)) {
                                break;
                            } else {
                                this.bottomRightHandle.y += this.dragDeltaY;
                                this.lastTouchY = motionEvent.getY();
                                break;
                            }
                        default:
                            break;
                    }
                    // Redraws after every move, including one that changed nothing.
                    invalidate();
                    return true;
                }
                return false;
            }
            // Touch-up ends the drag; cancel and other actions return false and leave dragMode as
            // it is.
            this.dragMode = 0;
            return true;
        } else if (hitCenter(motionEvent.getX(), motionEvent.getY())) {
            this.dragMode = 1;
            return true;
        } else if (hitRadiusHandle(motionEvent.getX(), motionEvent.getY())) {
            this.dragMode = 2;
            return true;
        } else if (hitTopLeftHandle(motionEvent.getX(), motionEvent.getY())) {
            this.dragMode = 3;
            return true;
        } else if (hitTopRightHandle(motionEvent.getX(), motionEvent.getY())) {
            this.dragMode = 4;
            return true;
        } else if (hitBottomLeftHandle(motionEvent.getX(), motionEvent.getY())) {
            this.dragMode = 5;
            return true;
        } else if (!hitBottomRightHandle(motionEvent.getX(), motionEvent.getY())) {
            return false;
        } else {
            this.dragMode = 6;
            return true;
        }
    }

    /**
     * Call after setCx, setCy and setEyeDistance, all in source pixels. Crops 0.5 by 0.3 eye
     * distances, with the center 0.3 and 0.15 eye distances from the crop corner. For distance 200
     * at (500, 400): the crop starts at (440, 370) and is 100 by 60, the new center is (60, 30),
     * the radius is 20, and a 1080 px view gives scale 10.8. Near an edge of the source the crop
     * is moved inside it, and the center keeps its place on the eye.
     */
    public void initEyeRegion() {
        // Clamping uses the truncated crop size: source width 1000, center x 980 and distance 200
        // give min(920, 900), so cropLeft is 900 and the center becomes 80 in the crop. A distance
        // below about 3.4 px truncates the crop height to 0, which also makes createBitmap throw.
        this.cropLeft = Math.max(0, Math.min(this.centerX - (this.eyeDistance * 0.3f), this.sourceBitmap.getWidth() - (int) (this.eyeDistance * 0.5f)));
        this.cropTop = Math.max(0, Math.min(this.centerY - (this.eyeDistance * 0.15f), this.sourceBitmap.getHeight() - (int) (this.eyeDistance * 0.3f)));
        try {
            // A crop larger than the source bitmap makes createBitmap throw. The catch then
            // leaves the center in source pixels and eyeImage unchanged.
            this.eyeImage = Bitmap.createBitmap(this.sourceBitmap, (int) this.cropLeft, (int) this.cropTop, (int) (this.eyeDistance * 0.5f), (int) (this.eyeDistance * 0.3f));
            this.centerX = this.centerX - this.cropLeft;
            this.centerY = this.centerY - this.cropTop;
            // The scale fits the crop width to the view, and the height follows by the same
            // factor.
            this.scale = (float) this.viewWidth / this.eyeImage.getWidth();
            this.eyeRadius = this.eyeDistance * 0.1f;
            this.eyeCirclePaint.setStrokeWidth(5.0f / this.scale);
            // Handles start at the corners of the square around the circle: in the javadoc example
            // with a 1500 px tall view, center (648, 750) and scaled radius 216 put them at x 432
            // and 864, y 534 and 966.
            this.topLeftHandle = new FloatPoint((getImageLeft() + (this.centerX * this.scale)) - (this.eyeRadius * this.scale), (getImageTop() + (this.centerY * this.scale)) - (this.eyeRadius * this.scale));
            this.topRightHandle = new FloatPoint((getImageLeft() + (this.centerX * this.scale)) + (this.eyeRadius * this.scale), (getImageTop() + (this.centerY * this.scale)) - (this.eyeRadius * this.scale));
            this.bottomLeftHandle = new FloatPoint((getImageLeft() + (this.centerX * this.scale)) - (this.eyeRadius * this.scale), (getImageTop() + (this.centerY * this.scale)) + (this.eyeRadius * this.scale));
            this.bottomRightHandle = new FloatPoint((getImageLeft() + (this.centerX * this.scale)) + (this.eyeRadius * this.scale), (getImageTop() + (this.centerY * this.scale)) + (this.eyeRadius * this.scale));

        } catch (Exception e) {
        }
    }

    /**
     * Expects source pixels; initEyeRegion turns the value into crop pixels.
     */
    public void setCx(float centerX) {
        this.centerX = centerX;
    }

    public void setCy(float centerY) {
        this.centerY = centerY;
    }

    public void setEyeDistance(float eyeDistance) {
        this.eyeDistance = eyeDistance;
    }
}
