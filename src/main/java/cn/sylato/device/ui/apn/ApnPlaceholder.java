/*
 * Declares an empty abstract class with no members, state or behavior.
 */
package cn.sylato.device.ui.apn;

public abstract class ApnPlaceholder {
}
