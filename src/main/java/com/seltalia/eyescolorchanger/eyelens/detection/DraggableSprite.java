/*
 * Holds one bitmap at a point (x, y) and tests touches against it for a DraggableBitmap host,
 * which supplies the scale and its own screen offset. grabAt turns a screen touch into
 * host-relative pixels and compares it with a box around (x, y) scaled by the host. On a hit it
 * stores that relative touch in offsetX and offsetY for the caller to read through the getters.
 * draw paints the bitmap centered on (x, y) in whatever coordinates the given canvas uses.
 */
package com.seltalia.eyescolorchanger.eyelens.detection;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.seltalia.eyescolorchanger.eyelens.widgets.DraggableBitmap;

public class DraggableSprite {
    DraggableBitmap host;
    Bitmap bitmap;
    public float x;
    public float y;
    float offsetX;
    float offsetY;

    public DraggableSprite(DraggableBitmap host, Bitmap bitmap) {
        this.host = host;
        this.bitmap = bitmap;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public float getOffsetX() {
        return this.offsetX;
    }

    public float getOffsetY() {
        return this.offsetY;
    }

    // The hit box is a square whose side is the scaled bitmap width.
    public boolean grabAt(float touchX, float touchY) {
        // With x 100, scale 2 and a 40 px wide bitmap, the box runs from 160 to 240; a touch at
        // screen x 250 over a host whose left is 50 becomes 200 and falls inside.
        double right = this.x * this.host.getScale() + this.bitmap.getWidth() * 0.5f * this.host.getScale();
        double top = this.y * this.host.getScale() - this.bitmap.getWidth() * 0.5f * this.host.getScale();
        double bottom = this.y * this.host.getScale() + this.bitmap.getWidth() * 0.5f * this.host.getScale();
        double left = this.x * this.host.getScale() - this.bitmap.getWidth() * 0.5f * this.host.getScale();
        if (!(left > touchX - this.host.getLeft()) && !(touchX - this.host.getLeft() > right)
                && !(top > touchY - this.host.getTop()) && !(touchY - this.host.getTop() > bottom)) {
            // The offsets hold the touch relative to the host's top-left corner, not relative to
            // the sprite.
            this.offsetX = touchX - this.host.getLeft();
            this.offsetY = touchY - this.host.getTop();
            return true;
        }
        return false;
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(this.bitmap, this.x - (this.bitmap.getWidth() * 0.5f), this.y - (this.bitmap.getHeight() * 0.5f), null);
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }
}
