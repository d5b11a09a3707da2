/*
 * Decodes an image from a content URI at reduced resolution. A bounds-only pass reads the image's
 * dimensions, calculateInSampleSize turns them into a subsampling factor, and a second pass
 * decodes the pixels with that factor.
 */
package com.seltalia.eyescolorchanger.eyelens.detection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapSampler {

    /**
     * Reads outWidth and outHeight, which a bounds-only decode must fill in first. Returns 1 when
     * the image fits in both directions; otherwise it returns the smaller of the two rounded
     * ratios, so the less oversized side decides. Example: 4000x3000 with a 1000x1000 request
     * gives ratios 4 and 3, so the result is 3.
     */
    public static int calculateInSampleSize(BitmapFactory.Options opts, int reqWidth, int reqHeight) {

        final int h = opts.outHeight;
        final int w = opts.outWidth;
        int inSampleSize = 1;

        if (h > reqHeight || w > reqWidth) {

            final int hr = Math.round((float)h/ reqHeight);
            final int wr = Math.round((float) w / reqWidth);

            inSampleSize = Math.min(hr, wr);

        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap( Context context, Uri uri, int reqWidth, int reqHeight) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream stream = null;

        try {
            stream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        BitmapFactory.decodeStream(stream, null, options);
        closeStream(stream);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        // The bounds pass consumed the first stream, so the URI is opened again for the pixel
        // decode.
        try {
            stream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            stream = null;
        }

        Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
        closeStream(stream);
        return bitmap;
    }

    /**
     * Closes a stream after decoding. A failed open leaves the stream null, and there is nothing
     * to close.
     */
    public static void closeStream(InputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
