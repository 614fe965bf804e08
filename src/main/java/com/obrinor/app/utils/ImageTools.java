/*
 * Turns bitmaps into drawables, draws small rounded text tags as bitmaps, and reads an image's
 * encoded bytes from Fresco's disk caches. It also writes bitmaps to files as JPEG or PNG through
 * one shared save step that only logs failures. Resources come either from IApplication's
 * singleton or from the caller.
 */
package com.obrinor.app.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.obrinor.app.IApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具
 */
public class ImageTools {

    public static Drawable bitmapToDrawable(Bitmap bitmap) {
        return new BitmapDrawable(IApplication.getInstance().getResources(), bitmap);
    }

    /**
     * A small rounded tag with the text. The border is drawn in color; with a textColor other than
     * 0 the tag is filled with color and the text drawn in textColor, with 0 the tag is not
     * filled and the text is drawn in color.
     */
    public static Drawable createTextDrawable(Resources res, String text, int color, int textColor) {
        // Sizes scale with density: 10sp text, 4dp horizontal and 1dp vertical padding, a 1dp
        // stroke and a 2dp corner radius. The bitmap is the measured text width plus padding by
        // the font's ascent-to-descent height plus padding, both rounded up.
        float density = res.getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(10 * res.getDisplayMetrics().scaledDensity);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float padH = 4 * density, padV = 1 * density, stroke = density;
        int width = (int) Math.ceil(paint.measureText(text) + 2 * padH);
        int height = (int) Math.ceil(fm.descent - fm.ascent + 2 * padV);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Strokes are centered on the path, so insetting the rect by half the stroke keeps the
        // whole border inside the bitmap.
        RectF rect = new RectF(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2);
        paint.setColor(color);
        paint.setStyle(textColor != 0 ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        canvas.drawRoundRect(rect, 2 * density, 2 * density, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor != 0 ? textColor : color);
        // The baseline sits at padV minus ascent, and ascent is negative, so the top of the text
        // lands padV below the top of the tag.
        canvas.drawText(text, padH, padV - fm.ascent, paint);
        BitmapDrawable drawable = new BitmapDrawable(res, bitmap);
        // A drawable with empty bounds draws nothing, so the bounds are set to the bitmap size
        // here.
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }

    /**
     * The encoded image Fresco keeps on disk for the url, or null when it has none.
     */
    public static InputStream getInputStreamFromFresco(String url) {
        // The key is built the way Fresco builds encoded cache keys, from the url alone with no
        // caller context, so only an image cached under that same url matches.
        CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(Uri.parse(url)), null);
        ImagePipelineFactory factory = ImagePipelineFactory.getInstance();
        // The main disk cache is tried first and then the small-image cache. A failing openStream
        // is reported as null, the same as a miss.
        BinaryResource resource = factory.getMainFileCache().getResource(key);
        if (resource == null) {
            resource = factory.getSmallImageFileCache().getResource(key);
        }
        try {
            return resource == null ? null : resource.openStream();
        } catch (IOException e) {
            return null;
        }
    }

    /** 保存为JPEG */
    public static void saveBitmap2file(Bitmap bitmap, File file, int quality) {
        save(bitmap, file, Bitmap.CompressFormat.JPEG, quality);
    }

    /** 保存为PNG */
    public static void saveBitmap2PNGfile(Bitmap bitmap, File file, int quality) {
        save(bitmap, file, Bitmap.CompressFormat.PNG, quality);
    }

    private static void save(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(format, quality, out);
            out.close();
        } catch (IOException e) {
            Logger.e("ImageTools", "save " + file + " failed: " + e);
        }
    }
}
