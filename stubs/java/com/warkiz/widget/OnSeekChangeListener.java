// Stand-in for IndicatorSeekBar (com.github.warkiz.widget:indicatorseekbar, not served here): told
// when a seek bar starts, keeps and stops moving.
package com.warkiz.widget;

public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
