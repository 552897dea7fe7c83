package com.calsanor.setdriver.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import com.calsanor.setdriver.App;

import java.io.IOException;
import java.io.InputStream;

/**
 * Photo decoding for Constants: reads a picture from a content or file Uri at a reduced size.
 */
public class ConstantsPh {

    /**
     * Decodes the picture behind uri, sampled down by powers of two while its longer side stays at
     * least size, and turned upright by its EXIF orientation. Returns null when the data is not a
     * picture; throws IOException when the Uri cannot be opened.
     */
    public static Bitmap getScaledBitmapFromUri(Uri uri, int size) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, without allocating pixels.
        options.inJustDecodeBounds = true;
        InputStream in = open(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (options.outWidth <= 0 || options.outHeight <= 0)
            return null;

        int longer = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // size must be above 0. E.g. longer side 4000 and size 1000: 2000 and 1000 still reach
        // size, 500 does not, so sample is 4 and the longer side comes out as 1000.
        while (longer / (sample * 2) >= size)
            sample *= 2;

        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap;
        in = open(uri);
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (bitmap == null)
            return null;

        // The EXIF is read from a third stream; when it cannot be read, the picture counts as
        // upright.
        int degrees = getRotation(uri);
        if (degrees == 0)
            return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static InputStream open(Uri uri) throws IOException {
        InputStream in = App.APP.getContentResolver().openInputStream(uri);
        if (in == null)
            throw new IOException("Cannot open " + uri);
        return in;
    }

    private static int getRotation(Uri uri) {
        try {
            InputStream in = open(uri);
            try {
                // Flipped and transposed orientations fall through to 0, like normal.
                switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
