package cn.sylato.mv.data.busevent;

/**
 * Posted when the live view goes to sleep after its idle time; carries nothing.
 */
public class PlayerEventAutoSleep {
}
