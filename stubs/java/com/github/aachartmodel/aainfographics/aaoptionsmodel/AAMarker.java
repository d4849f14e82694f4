// Stand-in for AAChartCore-Kotlin (com.github.AAChartModel, not served here):
// point markers of a line.
package com.github.aachartmodel.aainfographics.aaoptionsmodel;

public class AAMarker {
    public Boolean enabled;

    public AAMarker enabled(Boolean enabled) {
        this.enabled = enabled;
        return this;
    }
}
