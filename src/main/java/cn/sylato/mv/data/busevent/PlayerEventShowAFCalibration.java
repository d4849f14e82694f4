package cn.sylato.mv.data.busevent;

/**
 * Posted when the autofocus calibration must show; carries nothing.
 */
public class PlayerEventShowAFCalibration {
}
