// Stand-in for AAChartCore-Kotlin (com.github.AAChartModel, not served here):
// the y axis.
package com.github.aachartmodel.aainfographics.aaoptionsmodel;

/**
 * No y axis is drawn in this stub, so these settings change nothing.
 */
public class AAYAxis {
    public Boolean visible;
    public AATitle title;
    public AALabels labels;

    public AAYAxis visible(Boolean visible) {
        this.visible = visible;
        return this;
    }

    public AAYAxis title(AATitle title) {
        this.title = title;
        return this;
    }

    public AAYAxis labels(AALabels labels) {
        this.labels = labels;
        return this;
    }
}
