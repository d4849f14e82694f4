/*
 * Declares an abstract class with no members, no state and no behaviour.
 */
package cn.sylato.device.ui.relay;

public abstract class RelayHolder {
}
