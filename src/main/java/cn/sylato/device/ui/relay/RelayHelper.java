/*
 * Provides one static method that takes no arguments and has an empty body.
 */
package cn.sylato.device.ui.relay;

public abstract class RelayHelper {

    public static void noOp() {
    }
}
