package cn.sylato.mv.data.busevent;

/**
 * Posted when the pet device reports low power; carries nothing.
 */
public class PlayerEventReceivePetLowPowerFromDevice {
}
