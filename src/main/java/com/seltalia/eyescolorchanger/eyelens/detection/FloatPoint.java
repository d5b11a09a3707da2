/*
 * Mutable float pair; EyeMaskView keeps its lid handles in these and edits the fields in place.
 */
package com.seltalia.eyescolorchanger.eyelens.detection;

import java.io.Serializable;

public class FloatPoint implements Serializable {
    public float x;
    public float y;

    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
