// Stand-in for AAChartCore-Kotlin (com.github.AAChartModel, not served here):
// value labels on points.
package com.github.aachartmodel.aainfographics.aaoptionsmodel;

public class AADataLabels {
    public Boolean enabled;
    public AAStyle style;

    public AADataLabels enabled(Boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public AADataLabels style(AAStyle style) {
        this.style = style;
        return this;
    }
}
