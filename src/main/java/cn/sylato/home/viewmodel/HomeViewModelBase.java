/*
 * Declares an empty abstract base class with no fields or methods.
 */
package cn.sylato.home.viewmodel;

public abstract class HomeViewModelBase {
}
