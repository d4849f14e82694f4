package cn.sylato.mv.data.busevent;

/**
 * Posted when the linked-camera calibration starts; carries nothing.
 */
public class PlayerEventShowLinkCalibrationStart {
}
