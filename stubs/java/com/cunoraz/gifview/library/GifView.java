// Stand-in for GifView (com.cunoraz.gifview, not served here): a View that plays a GIF resource
// with android.graphics.Movie, sized to the GIF.
package com.cunoraz.gifview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {
    private Movie movie;
    private long movieStart;
    private int pausedAt;
    private boolean paused;

    public GifView(Context context) {
        this(context, null);
    }

    /**
     * The attributes go only to View and no GIF attribute is read from them, so a GIF shows only
     * after setGifResource, unlike the library view, which can take its GIF from layout
     * attributes.
     */
    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifResource(int resourceId) {
        // A GIF that cannot be read or decoded here shows nothing.
        try (InputStream in = getResources().openRawResource(resourceId)) {
            movie = Movie.decodeStream(in);
        } catch (IOException | RuntimeException | LinkageError e) {
            movie = null;
        }
        movieStart = 0;
        pausedAt = 0;
        requestLayout();
        invalidate();
    }

    public void play() {
        if (paused) {
            paused = false;
            movieStart = SystemClock.uptimeMillis() - pausedAt;
            invalidate();
        }
    }

    public void pause() {
        if (!paused) {
            paused = true;
            invalidate();
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null && movie.width() > 0 && movie.height() > 0) {
            setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            return;
        }
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        if (!paused) {
            long now = SystemClock.uptimeMillis();
            if (movieStart == 0) {
                movieStart = now;
            }
            pausedAt = (int) ((now - movieStart) % duration);
        }
        movie.setTime(pausedAt);
        float sx = movie.width() > 0 ? (float) getWidth() / movie.width() : 1f;
        float sy = movie.height() > 0 ? (float) getHeight() / movie.height() : 1f;
        canvas.save();
        canvas.scale(sx, sy);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (!paused && getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
