/*
 * Hooks a TextWatcher onto the EditText and forwards its text to a BindingCommand. Only the
 * onTextChanged callback does anything.
 */
package cn.sylato.mvvm.binding.viewadapter.edittext;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.databinding.BindingAdapter;

import cn.sylato.mvvm.binding.command.BindingCommand;

/**
 * Binding adapters for EditText.
 */
public class ViewAdapter {

    /**
     * Gives the command the whole text after each change.
     */
    @BindingAdapter(value = {"textChanged"}, requireAll = false)
    public static void addTextChangedListener(EditText editText, final BindingCommand<String> textChanged) {
        // addTextChangedListener adds a watcher rather than replacing one, so each run of this
        // adapter on the same view leaves one more watcher.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // The attribute is optional (requireAll is false), so the command may be null, and
                // then edits are ignored.
                if (textChanged != null) {
                    // The text already holds the edit, so typing "c" after "ab" passes "abc".
                    // execute(T) reaches only a command built from a consumer.
                    textChanged.execute(text.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }
}
