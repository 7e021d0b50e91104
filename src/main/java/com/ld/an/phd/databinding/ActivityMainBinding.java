/*
 * Holds typed references to the views of the activity_main layout: a ConstraintLayout root, a
 * toolbar, a back image, a close container, a WebView and a nested binding for the included error
 * block. Callers inflate or bind once, then use the public final fields. bind looks up each child
 * in a fixed order and stops at the first one that is absent, so a binding exists only when every
 * view was found.
 */
package com.ld.an.phd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ld.an.phd.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Built by passing the found included view to the error-block binding's own bind, so a missing
   * child inside that block throws from there rather than from this class.
   */
  @NonNull
  public final ViewgroupWebpageErrorBlockviewBinding errorView;

  @NonNull
  public final AppCompatImageView imageviewBack;

  @NonNull
  public final RelativeLayout layoutShopItemDetailClose;

  @NonNull
  public final Toolbar topBar;

  @NonNull
  public final WebView webView;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewgroupWebpageErrorBlockviewBinding errorView,
      @NonNull AppCompatImageView imageviewBack,
      @NonNull RelativeLayout layoutShopItemDetailClose, @NonNull Toolbar topBar,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.errorView = errorView;
    this.imageviewBack = imageviewBack;
    this.layoutShopItemDetailClose = layoutShopItemDetailClose;
    this.topBar = topBar;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params here, and addView runs only when asked. The parent must
    // be non-null in that case.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // id holds the resource ID of the lookup in progress, so breaking out of this block leaves the
    // missing ID for the message below. For example, if topBar is absent, id is R.id.topBar and
    // the webView lookup never runs.
    missingId: {
      id = R.id.errorView;
      View errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }
      ViewgroupWebpageErrorBlockviewBinding binding_errorView = ViewgroupWebpageErrorBlockviewBinding.bind(errorView);

      id = R.id.imageview_back;
      AppCompatImageView imageviewBack = ViewBindings.findChildViewById(rootView, id);
      if (imageviewBack == null) {
        break missingId;
      }

      id = R.id.layout_shop_item_detail_close;
      RelativeLayout layoutShopItemDetailClose = ViewBindings.findChildViewById(rootView, id);
      if (layoutShopItemDetailClose == null) {
        break missingId;
      }

      id = R.id.topBar;
      Toolbar topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout, otherwise a ClassCastException is
      // thrown.
      return new ActivityMainBinding((ConstraintLayout) rootView, binding_errorView, imageviewBack,
          layoutShopItemDetailClose, topBar, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
