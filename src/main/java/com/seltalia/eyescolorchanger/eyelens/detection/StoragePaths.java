/*
 * Path of the Pictures folder on external storage, ending in a separator.
 */
package com.seltalia.eyescolorchanger.eyelens.detection;

import android.os.Environment;

import java.io.File;

public class StoragePaths {

    public static String picturesDir = Environment.getExternalStorageDirectory() + "/Pictures" + File.separator;

}
