package cn.sylato.player.view.timelineview;

/**
 * One zoom step of the time line: the seconds between two grid lines and how many grid spaces
 * the view's width holds, so the width spans secondsPerGrid × gridCount seconds.
 */
class ZoomLevel {
    final int secondsPerGrid;
    final float gridCount;

    ZoomLevel(int secondsPerGrid, float gridCount) {
        this.secondsPerGrid = secondsPerGrid;
        this.gridCount = gridCount;
    }
}
