/*
 * Entry points for one AI search suggestion layout: static inflate and bind methods pass
 * R.layout.textview_ai_search_suggestion to the data-binding runtime, which makes the concrete
 * binding. The default-component overloads forward to the deprecated explicit-component ones. No
 * views or variables are exposed, so callers reach the content through the root.
 */
package cn.sylato.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sylato.player.R;

/**
 * One suggestion chip of the cloud video AI search.
 */
public abstract class TextviewAiSearchSuggestionBinding extends ViewDataBinding {
  /**
   * The Impl passes 0 watched observables.
   */
  protected TextviewAiSearchSuggestionBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static TextviewAiSearchSuggestionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TextviewAiSearchSuggestionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Set attachToRoot to true only when root should receive the view at once.
    return ViewDataBinding.<TextviewAiSearchSuggestionBinding>inflateInternal(inflater, R.layout.textview_ai_search_suggestion, root, attachToRoot, component);
  }

  @NonNull
  public static TextviewAiSearchSuggestionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TextviewAiSearchSuggestionBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With no parent, container layout params are not applied.
    return ViewDataBinding.<TextviewAiSearchSuggestionBinding>inflateInternal(inflater, R.layout.textview_ai_search_suggestion, null, false, component);
  }

  public static TextviewAiSearchSuggestionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TextviewAiSearchSuggestionBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if the view came from this layout id.
    return (TextviewAiSearchSuggestionBinding)bind(component, view, R.layout.textview_ai_search_suggestion);
  }
}
