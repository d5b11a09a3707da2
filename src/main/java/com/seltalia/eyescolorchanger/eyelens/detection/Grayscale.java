/*
 * Makes a gray copy of a bitmap by drawing it through a zero-saturation color filter into a new
 * RGB_565 bitmap whose width is rounded down to even.
 */
package com.seltalia.eyescolorchanger.eyelens.detection;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class Grayscale {
    public static Bitmap toGrayscale(Bitmap bmpOriginal)
    {

        int height = bmpOriginal.getHeight();
        int width = bmpOriginal.getWidth();
        // An odd width loses one column: 641 becomes 640, and the source's last column falls
        // outside the result.
        if(width%2!=0){
            width--;
        }
        // RGB_565 keeps no alpha channel and uses two bytes per pixel.
        Bitmap bitmapResult = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        Canvas c = new Canvas(bitmapResult);
        Paint paint = new Paint();

        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);

        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);

        c.drawBitmap(bmpOriginal, 0, 0, paint);

        return bitmapResult;
    }
}
