// Stand-in for AAChartCore-Kotlin (com.github.AAChartModel, not served here):
// the legend.
package com.github.aachartmodel.aainfographics.aaoptionsmodel;

/**
 * No legend is drawn in this stub, so these settings have no effect.
 */
public class AALegend {
    public Boolean enabled;
    public Number y;
    public AAItemStyle itemStyle;

    public AALegend enabled(Boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public AALegend y(Number y) {
        this.y = y;
        return this;
    }

    public AALegend itemStyle(AAItemStyle itemStyle) {
        this.itemStyle = itemStyle;
        return this;
    }
}
