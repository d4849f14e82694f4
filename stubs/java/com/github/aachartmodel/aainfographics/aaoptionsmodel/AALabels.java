// Stand-in for AAChartCore-Kotlin (com.github.AAChartModel, not served here):
// axis labels.
package com.github.aachartmodel.aainfographics.aaoptionsmodel;

public class AALabels {
    public AAStyle style;
    public Number rotation;

    public AALabels style(AAStyle style) {
        this.style = style;
        return this;
    }

    public AALabels rotation(Number rotation) {
        this.rotation = rotation;
        return this;
    }
}
