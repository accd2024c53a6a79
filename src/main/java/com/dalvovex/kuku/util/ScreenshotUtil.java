/*
 * Renders the activity's decor view into an ARGB_8888 bitmap and writes it as a PNG into the
 * public Pictures folder under a millisecond-stamped name. It then asks the media scanner to index
 * the file so gallery apps list it. No permission check is made here. A write failure is logged
 * and the method returns without scanning.
 */
package com.dalvovex.kuku.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

//截取当前窗口，保存到相册（公共图片目录）
public class ScreenshotUtil {
    public static void saveScreenshot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws if the window has not been laid out yet, because width or
        // height is then 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, "kuku_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("ScreenshotUtil", "save failed", e);
            return;
        }
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
    }
}
