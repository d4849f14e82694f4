package cn.sylato.mvvm.binding.command;

/**
 * A command body that takes no argument (a click).
 */
public interface BindingAction {
    void call();
}
