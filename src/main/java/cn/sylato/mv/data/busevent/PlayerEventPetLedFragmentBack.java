package cn.sylato.mv.data.busevent;

/**
 * Posted when the pet light page goes back; carries nothing.
 */
public class PlayerEventPetLedFragmentBack {
}
