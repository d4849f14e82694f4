// Stand-in for AAChartCore-Kotlin (com.github.AAChartModel, not served here):
// the x axis.
package com.github.aachartmodel.aainfographics.aaoptionsmodel;

public class AAXAxis {
    public String[] categories;
    /**
     * Label style, rotation and offset are not applied here; category labels are drawn level and
     * centred under each slot.
     */
    public AALabels labels;
    public Number offset;

    public AAXAxis categories(String[] categories) {
        this.categories = categories;
        return this;
    }

    public AAXAxis labels(AALabels labels) {
        this.labels = labels;
        return this;
    }

    public AAXAxis offset(Number offset) {
        this.offset = offset;
        return this;
    }
}
