// Stand-in for AAChartCore-Kotlin (com.github.AAChartModel, not served here):
// everything a chart shows.
package com.github.aachartmodel.aainfographics.aachartcreator;

import com.github.aachartmodel.aainfographics.aaoptionsmodel.*;

public class AAOptions {
    /**
     * AAChartView in this stub reads only chart, xAxis and series; the title, y axis and legend
     * are kept but never drawn, unlike the library chart.
     */
    public AATitle title;
    public AAChart chart;
    public AAXAxis xAxis;
    public AAYAxis yAxis;
    public Object[] series;
    public AALegend legend;

    public AAOptions title(AATitle title) {
        this.title = title;
        return this;
    }

    public AAOptions chart(AAChart chart) {
        this.chart = chart;
        return this;
    }

    public AAOptions xAxis(AAXAxis xAxis) {
        this.xAxis = xAxis;
        return this;
    }

    public AAOptions yAxis(AAYAxis yAxis) {
        this.yAxis = yAxis;
        return this;
    }

    public AAOptions series(Object[] series) {
        this.series = series;
        return this;
    }

    public AAOptions legend(AALegend legend) {
        this.legend = legend;
        return this;
    }
}
