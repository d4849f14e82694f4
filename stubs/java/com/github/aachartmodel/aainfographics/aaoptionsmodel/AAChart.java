// Stand-in for AAChartCore-Kotlin (com.github.AAChartModel, not served here):
// the chart area.
package com.github.aachartmodel.aainfographics.aaoptionsmodel;

public class AAChart {
    public Object backgroundColor;
    public Number marginBottom;

    public AAChart backgroundColor(Object backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public AAChart marginBottom(Number marginBottom) {
        this.marginBottom = marginBottom;
        return this;
    }
}
