// Stand-in for AAChartCore-Kotlin (com.github.AAChartModel, not served here):
// the style of legend items.
package com.github.aachartmodel.aainfographics.aaoptionsmodel;

public class AAItemStyle {
    public Object color;
    public Number fontSize;

    public AAItemStyle color(Object color) {
        this.color = color;
        return this;
    }

    public AAItemStyle fontSize(Number fontSize) {
        this.fontSize = fontSize;
        return this;
    }
}
