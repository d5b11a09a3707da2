/*
 * Holds a photo for display with a pan centre and a zoom factor, and draws lens handles over it on
 * each frame. The constructor copies the input into an ARGB_8888 working bitmap and centres it in
 * a view of the given size. draw rebuilds that working bitmap from the unchanged original plus the
 * renderer's two handles, then paints it scaled about the current centre. Callers move and zoom it
 * through the setters; trackTouch, getLeft and getTop work in the same scaled view coordinates.
 */
package com.seltalia.eyescolorchanger.eyelens.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import com.seltalia.eyescolorchanger.eyelens.detection.LensRenderer;

public class DraggableBitmap {
    private Bitmap originalBitmap;
    private Bitmap workBitmap;
    private Canvas bitmapCanvas;

    /*
     * Tracks the last x and y coordinates touched by the user
     */
    private float lastTouchX;
    private float lastTouchY;

    // The scaling factor for the displayed image.
    private float scale = 1.0f;

    // The center (x, y) of the displayed image
    private float centerX;
    private float centerY;

    Context context;

    public float getLeft() {
        // Example: a 400-pixel-wide bitmap at scale 2 centred at x=540 has its left edge at 540 -
        // 400*0.5*2 = 140.
        return centerX - (workBitmap.getWidth() * 0.5f * scale);
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    public float getLastTouchX() {
        return lastTouchX;
    }

    public float getLastTouchY() {
        return lastTouchY;
    }

    public float getScale() {
        return scale;
    }

    public float getTop() {
        return centerY - (workBitmap.getHeight() * 0.5f * scale);
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public DraggableBitmap(Context context,int width, int height, Bitmap inputBitmap) {
        this.context = context;
        originalBitmap = inputBitmap;

        // Same size as the input, so the original can be drawn at (0, 0) without cropping.
        workBitmap = Bitmap.createBitmap(inputBitmap.getWidth(),inputBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        bitmapCanvas = new Canvas(workBitmap);

        bitmapCanvas.drawBitmap(originalBitmap, 0, 0, null);

        centerX = width * 0.5f;
        centerY = height * 0.5f;
    }

    public Bitmap getWorkBitmap() {
        return workBitmap;
    }

    // Records the touch point and returns true if it lies within the scaled image bounds.
    public boolean trackTouch(float inputX, float inputY) {
        // Edges are inclusive, so a touch exactly on a border counts as inside. Example: a 200x100
        // bitmap at scale 1.5 centred at (300, 400) accepts x from 150 to 450 and y from 325 to
        // 475.
        double boxRight = centerX + (workBitmap.getWidth() * scale / 2);
        double boxTop = centerY - (workBitmap.getHeight() * scale / 2);
        double boxBottom = centerY + (workBitmap.getHeight() * scale / 2);
        double boxLeft = centerX - (workBitmap.getWidth() * scale / 2);

        if (boxLeft > inputX||
        inputX > boxRight||
        boxTop > inputY||
        inputY > boxBottom
        )
            return false;
        // The last touch is only updated on a hit; a miss leaves the earlier point in place.
        lastTouchX = inputX;
        lastTouchY = inputY;
        return true;
    }

    public void draw(Canvas outputCanvas, LensRenderer renderer) {
        // Clear off working canvas
        bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        bitmapCanvas.drawBitmap(originalBitmap, 0, 0, null);
        renderer.leftHandle.draw(bitmapCanvas);
        renderer.rightHandle.draw(bitmapCanvas);
        outputCanvas.save();
        // The bitmap is drawn unscaled around (centerX, centerY), and scaling about that same
        // point keeps the centre fixed while the edges land where getLeft and getTop report. save
        // and restore keep the scale from affecting later drawing on outputCanvas.
        outputCanvas.scale(scale, scale, centerX, centerY);
        outputCanvas.drawBitmap(workBitmap, centerX - (workBitmap.getWidth() * 0.5f), centerY - (workBitmap.getHeight() * 0.5f), null);
        outputCanvas.restore();
    }


    public void setLastTouchX(float lastTouchX) {
        this.lastTouchX = lastTouchX;
    }

    public void setLastTouchY(float lastTouchY) {
        this.lastTouchY = lastTouchY;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

}
