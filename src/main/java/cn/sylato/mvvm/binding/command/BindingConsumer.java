package cn.sylato.mvvm.binding.command;

/**
 * A command body that takes the value the view gives (text, focus, ...).
 */
public interface BindingConsumer<T> {
    void call(T t);
}
