// Stand-in for AAChartCore-Kotlin (com.github.AAChartModel, not served here):
// draws the options' series without a web view: columns side by side per category and lines
// through the points, scaled to the largest value, with the category labels below.
package com.github.aachartmodel.aainfographics.aachartcreator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AAChartView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AAOptions options;

    public AAChartView(Context context) {
        this(context, null);
    }

    public AAChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void aa_drawChartWithChartOptions(AAOptions options) {
        this.options = options;
        invalidate();
    }

    public void aa_refreshChartWithChartOptions(AAOptions options) {
        this.options = options;
        invalidate();
    }

    /**
     * Colour strings go through Color.parseColor, which takes forms such as #RRGGBB but not CSS
     * forms like rgba(...) that the web chart accepts; those strings, and gradient objects, fall
     * back to the given colour here.
     */
    private static int color(Object value, int fallback) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Color.parseColor((String) value);
            } catch (IllegalArgumentException e) {
                return fallback;
            }
        }
        return fallback;
    }

    private static double value(Object point) {
        return point instanceof Number ? ((Number) point).doubleValue() : 0.0;
    }

    /**
     * Any series whose type is not "line", such as area, pie or spline, is drawn as columns here,
     * and data points that are not plain numbers, such as pairs or point objects, count as zero,
     * unlike the library, which draws each type as named.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (options == null) {
            return;
        }
        if (options.chart != null && options.chart.backgroundColor != null) {
            canvas.drawColor(color(options.chart.backgroundColor, Color.TRANSPARENT));
        }
        Object[] series = options.series != null ? options.series : new Object[0];
        double max = 0;
        int points = options.xAxis != null && options.xAxis.categories != null ? options.xAxis.categories.length : 0;
        int columnSeries = 0;
        for (Object s : series) {
            if (!(s instanceof AASeriesElement) || ((AASeriesElement) s).data == null) {
                continue;
            }
            AASeriesElement e = (AASeriesElement) s;
            points = Math.max(points, e.data.length);
            for (Object p : e.data) {
                max = Math.max(max, value(p));
            }
            if (!"line".equals(e.type)) {
                columnSeries++;
            }
        }
        if (points == 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float bottom = getHeight() - (options.chart != null && options.chart.marginBottom != null
                ? options.chart.marginBottom.floatValue() * density / 2 : 20 * density);
        float top = 8 * density;
        float slot = (float) getWidth() / points;
        double scale = max > 0 ? (bottom - top) / max : 0;
        int columnIndex = 0;
        for (Object s : series) {
            if (!(s instanceof AASeriesElement) || ((AASeriesElement) s).data == null) {
                continue;
            }
            AASeriesElement e = (AASeriesElement) s;
            paint.setColor(color(e.color, Color.GRAY));
            if ("line".equals(e.type)) {
                paint.setStrokeWidth((e.lineWidth != null ? e.lineWidth.floatValue() : 2f) * density);
                for (int i = 1; i < e.data.length; i++) {
                    canvas.drawLine(slot * (i - 0.5f), (float) (bottom - value(e.data[i - 1]) * scale),
                            slot * (i + 0.5f), (float) (bottom - value(e.data[i]) * scale), paint);
                }
            } else {
                float barWidth = slot * 0.6f / Math.max(columnSeries, 1);
                for (int i = 0; i < e.data.length; i++) {
                    float left = slot * i + slot * 0.2f + barWidth * columnIndex;
                    canvas.drawRect(left, (float) (bottom - value(e.data[i]) * scale), left + barWidth, bottom, paint);
                }
                columnIndex++;
            }
        }
        if (options.xAxis != null && options.xAxis.categories != null) {
            paint.setColor(Color.LTGRAY);
            paint.setTextSize(9 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < options.xAxis.categories.length; i++) {
                canvas.drawText(String.valueOf(options.xAxis.categories[i]), slot * (i + 0.5f), bottom + 12 * density, paint);
            }
        }
    }
}
