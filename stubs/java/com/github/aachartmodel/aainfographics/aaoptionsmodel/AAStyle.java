// Stand-in for AAChartCore-Kotlin (com.github.AAChartModel, not served here):
// a text style.
package com.github.aachartmodel.aainfographics.aaoptionsmodel;

public class AAStyle {
    public Object color;
    public Number fontSize;

    public AAStyle color(Object color) {
        this.color = color;
        return this;
    }

    public AAStyle fontSize(Number fontSize) {
        this.fontSize = fontSize;
        return this;
    }
}
