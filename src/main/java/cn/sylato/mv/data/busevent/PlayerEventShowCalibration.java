/*
 * Carries one int step fixed at construction; subscribers read it with getStep to pick the
 * calibration step to show.
 */
package cn.sylato.mv.data.busevent;

/**
 * Show the calibration at this step.
 */
public class PlayerEventShowCalibration {
    private int step;

    public PlayerEventShowCalibration(int step) {
        this.step = step;
    }

    public int getStep() {
        return step;
    }

    @Override
    public String toString() {
        return "PlayerEventShowCalibration{" + "step=" + step + "}";
    }
}
