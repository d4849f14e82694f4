package cn.sylato.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Bitmaps drawn from drawables (vector or not), for map markers.
 */
public class BitmapUtils {
    /** Kotlin callers' object form: the members are static, this only names them. */
    public static final BitmapUtils INSTANCE = new BitmapUtils();

    /** The picture cut to a circle with a white ring, for a pet's head on the map. */
    public static Bitmap getCircleBitmap(Bitmap source) {
        return getCircleBitmap(source, android.graphics.Color.WHITE);
    }

    /** The picture cut to a circle (centre square) with a ring of the given colour. */
    public static Bitmap getCircleBitmap(Bitmap source, int borderColor) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap out = Bitmap.createBitmap(Math.max(1, size), Math.max(1, size), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, (size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f, paint);
        android.graphics.Paint ring = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        ring.setStyle(android.graphics.Paint.Style.STROKE);
        ring.setColor(borderColor);
        ring.setStrokeWidth(Math.max(1f, size / 20f));
        canvas.drawCircle(radius, radius, radius - ring.getStrokeWidth() / 2, ring);
        return out;
    }

    /** Draws the drawable into a new bitmap of the given size in pixels. */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId, int width, int height) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        if (drawable != null) {
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }
}
