/*
 * Abstract binding for the ai_detali layout. It holds five views as final fields: the picture, the
 * name, the similarity, the description and the text. It also holds one bindable variable, an
 * AiDetailViewModel, which is set through setViewModel; the concrete binding implements that
 * method. The static inflate and bind methods pass R.layout.ai_detali to ViewDataBinding, and they
 * use DataBindingUtil's default component when none is given.
 */
package cn.sylato.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sylato.player.R;

/**
 * AI detail of a cloud event: its picture, what the AI named in it and how sure it is, the
 * description, and the link to read more.
 */
public abstract class AiDetaliBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView aiDetailDescription;

  @NonNull
  public final android.widget.ImageView aiDetailImg;

  @NonNull
  public final android.widget.TextView aiDetailName;

  @NonNull
  public final android.widget.TextView aiDetailSimilarity;

  @NonNull
  public final android.widget.TextView aiDetailText;

  /**
   * The view model read by the layout's expressions; it is null until setViewModel is called.
   */
  @Bindable
  protected cn.sylato.player.viewmodel.AiDetailViewModel mViewModel;

  /**
   * _localFieldCount is the number of observable field slots the concrete class watches.
   */
  protected AiDetaliBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView aiDetailDescription, android.widget.ImageView aiDetailImg, android.widget.TextView aiDetailName, android.widget.TextView aiDetailSimilarity, android.widget.TextView aiDetailText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.aiDetailDescription = aiDetailDescription;
    this.aiDetailImg = aiDetailImg;
    this.aiDetailName = aiDetailName;
    this.aiDetailSimilarity = aiDetailSimilarity;
    this.aiDetailText = aiDetailText;
  }

  /**
   * Null is accepted here.
   */
  public abstract void setViewModel(@Nullable cn.sylato.player.viewmodel.AiDetailViewModel viewModel);

  @NonNull
  public static AiDetaliBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AiDetaliBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The layout id selects the concrete binding that ViewDataBinding builds.
    return ViewDataBinding.<AiDetaliBinding>inflateInternal(inflater, R.layout.ai_detali, root, attachToRoot, component);
  }

  @NonNull
  public static AiDetaliBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AiDetaliBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Null root: no parent layout params are applied.
    return ViewDataBinding.<AiDetaliBinding>inflateInternal(inflater, R.layout.ai_detali, null, false, component);
  }

  public static AiDetaliBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AiDetaliBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from ai_detali.
    return (AiDetaliBinding)bind(component, view, R.layout.ai_detali);
  }
}
