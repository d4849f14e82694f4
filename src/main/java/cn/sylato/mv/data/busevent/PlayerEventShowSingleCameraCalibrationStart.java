package cn.sylato.mv.data.busevent;

/**
 * Posted when the single-camera calibration starts; carries nothing.
 */
public class PlayerEventShowSingleCameraCalibrationStart {
}
