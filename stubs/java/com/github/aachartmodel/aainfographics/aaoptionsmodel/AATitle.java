// Stand-in for AAChartCore-Kotlin (com.github.AAChartModel, not served here):
// a title.
package com.github.aachartmodel.aainfographics.aaoptionsmodel;

public class AATitle {
    public String text;

    public AATitle text(String text) {
        this.text = text;
        return this;
    }
}
