/*
 * Empty abstract base in the map package, with no members declared.
 */
package cn.sylato.device.map;

public abstract class MapGpsBase {

}
