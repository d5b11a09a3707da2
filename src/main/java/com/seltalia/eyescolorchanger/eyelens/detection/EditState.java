/*
 * Holds the placement of an edited image (position, view size, scale, rotation and four handle
 * points) and writes it with Java object serialization into a private app file. The Context is
 * used only to open that file and is transient, so it is not written and is absent after
 * deserialization.
 */
package com.seltalia.eyescolorchanger.eyelens.detection;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class EditState implements Serializable {

    public transient Context context;

    public float posX;
    public float posY;
    public int viewWidth;
    public int viewHeight;
    public float scaleX;
    public float scaleY;
    public float rotation;

    FloatPoint handleOne;
    FloatPoint handleTwo;
    FloatPoint handleThree;
    FloatPoint handleFour;

    /**
     * Takes rotation first, unlike the field order; the four handles stay null until their setters
     * are called.
     */
    public EditState(Context context, float rotation, float posX, float posY, int viewWidth, int viewHeight, float scaleX, float scaleY) {

        this.context = context;
        this.posX = posX;
        this.posY = posY;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;

    }

    public void save(String filename) {

        // Path separators are stripped because openFileOutput accepts only a bare file name. Write
        // failures are printed and swallowed, so callers get no signal.
        try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(context.openFileOutput(filename.replace(File.separator, ""), Context.MODE_PRIVATE))) {

            objectOutputStream.writeObject(this);
        }catch(IOException e){
            e.printStackTrace();
        }
    }

    public void setHandleOne(FloatPoint handleOnePoint) {
        this.handleOne = handleOnePoint;
    }

    public void setHandleTwo(FloatPoint handleTwoPoint) {
        this.handleTwo = handleTwoPoint;
    }

    public void setHandleThree(FloatPoint handleThreePoint) {
        this.handleThree = handleThreePoint;
    }

    public void setHandleFour(FloatPoint handleFourPoint) {
        this.handleFour = handleFourPoint;

    }

}
