package android.socmanager;

/**
 * Stands in for the listener of the vendor SoC manager (a system API of the modem boards that carry
 * the eSIM on a UART, absent from the public Android SDK). UartManager subclasses it without
 * overriding anything, so it has no members here.
 */
public abstract class SocListener {
}
