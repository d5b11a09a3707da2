/*
 * Builds the magnifier shown while an eye handle is dragged, and places the two handles from face
 * detection. The constructor loads the marker, mask and boundary images, creates both handles,
 * positions them with detectFaces and allocates the off-screen bitmaps. LensEditView keeps
 * activeHandle and the finger offsets current. From these, draw crops the original bitmap around
 * the active handle, masks and enlarges the crop, frames it and paints it above the finger.
 * release recycles the loaded and allocated bitmaps, after which draw does nothing.
 */
package com.seltalia.eyescolorchanger.eyelens.detection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.FaceDetector;

import com.seltalia.eyescolorchanger.eyelens.R;
import com.seltalia.eyescolorchanger.eyelens.widgets.DraggableBitmap;

public class LensRenderer {

    public DraggableSprite leftHandle;
    public DraggableSprite rightHandle;
    /**
     * Set by LensEditView on touch down and cleared on lift; while it is null, draw returns
     * without painting.
     */
    public DraggableSprite activeHandle;

    Bitmap sourceBitmap;
    public Bitmap markerBitmap;
    public Bitmap maskBitmap;
    Bitmap boundaryBitmap;

    Bitmap compositeBitmap;

    Canvas markerCanvas;
    Canvas compositeCanvas;

    Bitmap markerLayer;
    Paint paint;

    private float[] faceX;
    private float[] faceY;
    private float[] eyeDistances;
    private int faceCount;

    Bitmap eyeCrop;

    /**
     * Finger position relative to the image's top-left corner, set by LensEditView.
     */
    private float offsetX;
    private float offsetY;


    public LensRenderer(Context context, Bitmap source, DraggableBitmap parent) {

        this.editor = parent;
        this.sourceBitmap  = source;
        paint = new Paint();

        // Any exception here is swallowed, leaving the later fields null. draw checks only the
        // mask, the boundary and the active handle.
        try {

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            markerBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.switcher_markers_eye);
            maskBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.switcher_mask_eye);
            boundaryBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.switcher_preview_eyeboundry);

            // The handles must exist before detectFaces, which writes their coordinates.
            leftHandle = new DraggableSprite(parent, markerBitmap);
            rightHandle = new DraggableSprite(parent, markerBitmap);

            detectFaces(source);

            compositeBitmap = Bitmap.createBitmap(
                    boundaryBitmap.getWidth(),
                    boundaryBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);

            compositeCanvas = new Canvas(compositeBitmap);

            markerLayer = Bitmap.createBitmap(
                    markerBitmap.getWidth(),
                    markerBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);

            markerCanvas = new Canvas(markerLayer);

        }catch(Exception e){

        }

    }

    public DraggableBitmap editor;

    public void draw(Canvas coreCanvas) {

        if(activeHandle == null || maskBitmap == null || boundaryBitmap == null) return;

        try {
            compositeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            compositeCanvas.drawBitmap(maskBitmap, 0, 0, null);
            markerCanvas.drawColor(Color.BLACK);

            // Integer division: a 250-pixel boundary over a 100-pixel marker gives 2, not 2.5.
            float scale = boundaryBitmap.getWidth() / markerBitmap.getWidth();

            float left;
            float top;
            int width;
            int height;
            float bottom;
            float right;

            // Crop the area under the active handle, clamped to the image bounds
            if (activeHandle.getX() - markerBitmap.getWidth() * .5f <= 0) {
                // Near the left edge the crop starts at 0 and is narrower, and right becomes the
                // shift inside the marker layer that keeps the image aligned. Example: marker 100
                // and handle x 30 give width 80 and right 20.
                width = (int) (activeHandle.getX() + markerBitmap.getWidth() * .5f);
                right = markerBitmap.getWidth() - width;
                left = 0;
            } else if (activeHandle.getX() + markerBitmap.getWidth() * .5f >= editor.getOriginalBitmap().getWidth()) {
                // Near the right edge the crop runs from the marker's left edge to the image edge
                // and is drawn with no shift.
                left = (int) (activeHandle.getX() - markerBitmap.getWidth() * .5f);
                width = (int) (editor.getOriginalBitmap().getWidth() - activeHandle.getX() + markerBitmap.getWidth() * .5f);
                right = 0;
            }else {
                // Away from the edges the crop is one full marker wide.
                left = (int) (activeHandle.getX() - markerBitmap.getWidth() * .5f);
                width = markerBitmap.getWidth();
                right = markerBitmap.getWidth() - width;
            }

            // The vertical cases mirror the horizontal ones, with bottom as the downward shift.
            if (activeHandle.getY() - markerBitmap.getHeight() * .5f <= 0) {
                height = (int) (activeHandle.getY() + markerBitmap.getHeight() * .5f);
                bottom = markerBitmap.getHeight() - height;
                top = 0;
            } else if (activeHandle.getY() + markerBitmap.getHeight() * .5f >= editor.getOriginalBitmap().getHeight()) {
                top = (int) (activeHandle.getY() - markerBitmap.getHeight() * .5f);
                height = (int) (editor.getOriginalBitmap().getHeight() - activeHandle.getY() + markerBitmap.getHeight() * .5f);
                bottom = 0;
            }else {
                top = (int) (activeHandle.getY() - markerBitmap.getHeight() * .5f);
                height = markerBitmap.getHeight();
                bottom = markerBitmap.getHeight() - height;
            }

            eyeCrop = Bitmap.createBitmap(editor.getOriginalBitmap(), (int) left, (int) top, width, height);

            compositeCanvas.save();
            compositeCanvas.scale(scale, scale, compositeBitmap.getWidth() * .5f, compositeBitmap.getHeight() * .5f);
            // The crop lands on the black-filled marker layer, so uncovered parts near image edges
            // stay black.
            markerCanvas.drawBitmap(eyeCrop, right, bottom, null);
            // Drawn with the SRC_IN paint over the mask, so only the mask's opaque area shows,
            // enlarged by scale around the composite centre.
            compositeCanvas.drawBitmap(markerLayer, compositeBitmap.getWidth() * .5f - (markerLayer.getWidth() * .5f),
                    compositeBitmap.getHeight() * .5f - (markerLayer.getHeight() * .5f), paint);

            compositeCanvas.restore();

            compositeCanvas.drawBitmap(boundaryBitmap, compositeBitmap.getWidth() * .5f - (boundaryBitmap.getWidth() * .5f),
                    compositeBitmap.getHeight() * .5f - (boundaryBitmap.getHeight() * .5f), null);

            // The composite is centred horizontally on the finger, with its bottom edge at the
            // finger's height.
            coreCanvas.drawBitmap(compositeBitmap, offsetX + editor.getLeft() - boundaryBitmap.getWidth() * .5f,
                    offsetY + editor.getTop() - boundaryBitmap.getHeight(), null);

            // The marker is centred on the composite's centre, half a boundary height above the
            // finger.
            coreCanvas.drawBitmap(markerBitmap, offsetX + editor.getLeft() - markerBitmap.getWidth() * .5f,
                    offsetY + editor.getTop() - boundaryBitmap.getHeight() * .5f - markerBitmap.getHeight() * .5f, null);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void setDragging(boolean b) {



    }

    public float[] getEyeDistances(){
        return  eyeDistances;
    }

    /**
     * Handles are ordered by x; on a tie the left handle counts as the minimum.
     */
    public float getMinHandleX(){
        return leftHandle.getX() <= rightHandle.getX() ? leftHandle.getX() : rightHandle.getX();
    }

    /**
     * Returns the y of the handle with the smaller x, not the smaller y.
     */
    public float getMinHandleY(){
        return leftHandle.getX() <= rightHandle.getX() ? leftHandle.getY() : rightHandle.getY();
    }

    public float getMaxHandleX(){
        return leftHandle.getX() <= rightHandle.getX() ? rightHandle.getX() : leftHandle.getX();
    }

    public float getMaxHandleY(){
        return leftHandle.getX() <= rightHandle.getX() ? rightHandle.getY() : leftHandle.getY();
    }

    public void release(){

        // Nulling each bitmap after recycling makes a repeated call skip it.
        if (markerBitmap != null) markerBitmap.recycle();
        markerBitmap = null;

        if (maskBitmap != null) maskBitmap.recycle();
        maskBitmap = null;

        if (boundaryBitmap != null) boundaryBitmap.recycle();
        boundaryBitmap = null;

        if (compositeBitmap != null) compositeBitmap.recycle();
        compositeBitmap = null;

        if (markerLayer != null) markerLayer.recycle();
        markerLayer = null;

        for(int i = 0; i < 10; i++) System.gc();

    }

    /**
     * Finds up to 10 faces in a grayscale copy and puts both handles on the first face's eye line.
     */
    public void detectFaces(Bitmap image) {

        faceCount = 0;

        Bitmap grayscale = Grayscale.toGrayscale(image);

        // The array length and the detector limit are both 10, so findFaces cannot return more
        // entries than the array holds.
        FaceDetector.Face[] faces = new FaceDetector.Face[10];
        FaceDetector faceDetector = new FaceDetector(grayscale.getWidth(), grayscale.getHeight(), 10);

        faceCount = faceDetector.findFaces(grayscale, faces);
        // Arrays are sized to the number of faces found; getEyeDistances returns this array.
        faceX = new float[faceCount];
        faceY = new float[faceCount];
        eyeDistances = new float[faceCount];

        System.gc();


        if (faceCount != 0) {
            for (int i = 0; i < faceCount; i++) {
                FaceDetector.Face face = faces[i];
                PointF midPoint = new PointF();
                face.getMidPoint(midPoint);
                eyeDistances[i] = face.eyesDistance();
                faceX[i] = midPoint.x;
                faceY[i] = midPoint.y;

                // Every pass uses face 0, so the handles end at the first face: midpoint (400,300)
                // with eye distance 120 gives left (340,300) and right (460,300).
                leftHandle.x = faceX[0];
                leftHandle.x = leftHandle.x -  eyeDistances[0] * .5f;
                leftHandle.y = faceY[0];

                rightHandle.x = faceX[0];
                rightHandle.x = rightHandle.x +  eyeDistances[0] * .5f;
                rightHandle.y = faceY[0];

            }
        }else{

            // No face found: place the handles around the image centre
            faceX = new float[1];
            faceY = new float[1];
            eyeDistances = new float[1];

            // Eye distance is a third of the width, centred on the image: a 900x600 image puts the
            // handles at (301.5,300) and (598.5,300).
            eyeDistances[0] = image.getWidth() * .33f;
            faceX[0] = image.getWidth() * .5f;
            faceY[0] = image.getHeight() * .5f;

            leftHandle.x = faceX[0];
            leftHandle.x = leftHandle.x -  eyeDistances[0] * .5f;
            leftHandle.y = faceY[0];

            rightHandle.x = faceX[0];
            rightHandle.x = rightHandle.x +  eyeDistances[0] * .5f;
            rightHandle.y = faceY[0];

        }

    }

    public void setOffsetX(float v) {
        offsetX = v;
    }

    public void setOffsetY(float v) {
        offsetY = v;
    }

}
