// Stand-in for AAChartCore-Kotlin (com.github.AAChartModel, not served here):
// one data series.
package com.github.aachartmodel.aainfographics.aachartcreator;

import com.github.aachartmodel.aainfographics.aaoptionsmodel.*;

public class AASeriesElement {
    /**
     * AAChartView reads only type, color, lineWidth and data from these fields; the name, border,
     * yAxis, marker and dataLabels settings change nothing on screen in this stub.
     */
    public String name;
    public String type;
    public Number borderWidth;
    public Number borderRadius;
    public Number yAxis;
    public Object color;
    public AAMarker marker;
    public Number lineWidth;
    public AADataLabels dataLabels;
    public Object[] data;

    public AASeriesElement name(String name) {
        this.name = name;
        return this;
    }

    public AASeriesElement type(AAChartType type) {
        this.type = type.value;
        return this;
    }

    public AASeriesElement borderWidth(Number borderWidth) {
        this.borderWidth = borderWidth;
        return this;
    }

    public AASeriesElement borderRadius(Number borderRadius) {
        this.borderRadius = borderRadius;
        return this;
    }

    public AASeriesElement yAxis(Number yAxis) {
        this.yAxis = yAxis;
        return this;
    }

    public AASeriesElement color(Object color) {
        this.color = color;
        return this;
    }

    public AASeriesElement marker(AAMarker marker) {
        this.marker = marker;
        return this;
    }

    public AASeriesElement lineWidth(Number lineWidth) {
        this.lineWidth = lineWidth;
        return this;
    }

    public AASeriesElement dataLabels(AADataLabels dataLabels) {
        this.dataLabels = dataLabels;
        return this;
    }

    public AASeriesElement data(Object[] data) {
        this.data = data;
        return this;
    }
}
