/*
 * Custom view where the user moves a loaded image and drags two eye handles, while LensRenderer
 * draws a magnifier. One-finger touches are routed by mode: 1 and 2 move the left or right handle,
 * and 3 pans the image by moving the DraggableBitmap's centre. Two or more fingers go to a pinch
 * detector that updates a shared scale. The view sets the renderer's active handle and finger
 * offsets, and the renderer paints only while a handle is active. Each change calls invalidate, so
 * onDraw repaints the image and then the magnifier.
 */
package com.seltalia.eyescolorchanger.eyelens.detection;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.seltalia.eyescolorchanger.eyelens.widgets.DraggableBitmap;

public class LensEditView extends View implements View.OnTouchListener {

    ScaleGestureDetector scaleDetector;

    DraggableBitmap editor;
    int viewWidth;
    int viewHeight;
    public LensRenderer renderer;

    /**
     * Touch mode: 1 is the left handle, 2 the right handle, 3 image pan. It keeps its last value
     * after the finger lifts.
     */
    int mode = 3;
    DraggableSprite activeHandle;
    /**
     * Accumulated pinch zoom, used to convert finger movement in view pixels into image units.
     */
    float scale = 1f;

    public LensEditView(Context context, int width, int height, DraggableBitmap editor) {

        super(context);

        this.editor = editor;
        viewWidth = width;
        viewHeight = height;

        this.setOnTouchListener(this);

        renderer = new LensRenderer(context, editor.getWorkBitmap(), editor);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

    }

    @Override
    protected void onDraw(Canvas coreCanvas) {

        super.onDraw(coreCanvas);

        editor.draw(coreCanvas, renderer);
        renderer.draw(coreCanvas);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the spec sizes whatever their mode, so the view fills what its parent offers.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        boolean handled = false;
        int pointerCount = event.getPointerCount();

        if (pointerCount < 2) {

            float x, y;

            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:

                    renderer.setDragging(false);

                    // Touches that the editor does not accept end here with false, before any mode
                    // or offset changes.
                    if (!editor.trackTouch(event.getX(), event.getY())) {
                        return false;
                    }

                    // The left handle is tested first, so where both handles overlap, the left one
                    // wins.
                    if (renderer.leftHandle.grabAt(event.getX(), event.getY())) {
                        mode = 1;
                        renderer.activeHandle = activeHandle = renderer.leftHandle;
                        handled = true;
                    } else if (renderer.rightHandle.grabAt(event.getX(), event.getY())) {
                        mode = 2;
                        renderer.activeHandle = activeHandle = renderer.rightHandle;
                        handled = true;
                    } else {
                        // Finger position relative to the image's top-left corner, stored for the
                        // renderer.
                        renderer.setOffsetX(event.getX() - editor.getLeft());
                        renderer.setOffsetY(event.getY() - editor.getTop());
                        mode = 3;
                        renderer.activeHandle = null;
                        handled = true;
                    }

                    break;

                case MotionEvent.ACTION_UP:

                    // Clearing the active handle makes the renderer's draw return early, which
                    // hides the magnifier.
                    renderer.activeHandle = null;
                    renderer.setDragging(true);
                    invalidate();
                    handled = true;
                    break;

                case MotionEvent.ACTION_MOVE:

                    if (mode == 3) {

                        // Finger motion is divided by scale: with scale 2, a 20-pixel move shifts
                        // the centre by 10.
                        x = ((event.getX() - editor.getLastTouchX()) / scale) + editor.getCenterX();
                        editor.setCenterX(x);

                        y = ((event.getY() - editor.getLastTouchY()) / scale) + editor.getCenterY();
                        editor.setCenterY(y);

                        editor.setLastTouchX(event.getX());
                        editor.setLastTouchY(event.getY());
                        invalidate();

                        handled = true;
                        break;
                    } else {

                        // Movement since the handle's stored offset, converted to image units.
                        float diffX = ((event.getX() - editor.getLeft() - activeHandle.getOffsetX()) / scale);
                        float diffY = (event.getY() - editor.getTop() - activeHandle.getOffsetY()) / scale;

                        // Each axis is applied only while the handle stays between 0 and the
                        // original bitmap's size, so at an edge the handle can still slide along
                        // the other axis.
                        if (activeHandle.getX() + diffX <= editor.getOriginalBitmap().getWidth() && activeHandle.getX() + diffX >= 0){
                            activeHandle.setX(activeHandle.getX() + diffX);
                            activeHandle.setOffsetX((event.getX() - editor.getLeft()));
                        }
                        if (activeHandle.getY() + diffY <= editor.getOriginalBitmap().getHeight() && activeHandle.getY() + diffY >= 0){
                            activeHandle.setY(activeHandle.getY() + diffY);
                            activeHandle.setOffsetY((event.getY() - editor.getTop()));
                        }

                        renderer.setOffsetX(event.getX() - editor.getLeft());
                        renderer.setOffsetY(event.getY() - editor.getTop());
                        invalidate();

                        handled = true;
                        break;

                    }
            }

        } else {
            scaleDetector.onTouchEvent(event);
            handled = false;
        }

        return handled;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // Scale factors multiply, so two pinches of 1.5 and 2 give 3.
            scale *= detector.getScaleFactor();
            editor.setScale(scale);
            invalidate();

            return true;
        }

    }

}
