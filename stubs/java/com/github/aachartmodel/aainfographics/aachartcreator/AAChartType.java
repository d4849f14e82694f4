// Stand-in for AAChartCore-Kotlin (com.github.AAChartModel, not served here):
// the kinds of series drawn here.
package com.github.aachartmodel.aainfographics.aachartcreator;

public enum AAChartType {
    Column("column"), Line("line");

    public final String value;

    AAChartType(String value) {
        this.value = value;
    }
}
