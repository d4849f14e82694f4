/*
 * Declares an empty abstract class in the pay activity package, with no members.
 */
package cn.sylato.pay.activity;

public abstract class PayFlowPlaceholder {
}
