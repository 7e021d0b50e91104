/*
 * Binds the viewgroup_webpage_error_blockview layout: a refresh button, an error image and a
 * reload text view under a ConstraintLayout root. ActivityMainBinding.bind reaches it through bind
 * when it resolves its errorView, and it can also be inflated on its own. On both paths bind looks
 * up the three children in order and throws for the first one missing.
 */
package com.ld.an.phd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.ld.an.phd.R;

public final class ViewgroupWebpageErrorBlockviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton buttonRefreshCurrentPage;

  /**
   * Typed as ShapeableImageView from the Material library. The layout must use that class for this
   * ID, or the assignment from the generic findChildViewById fails with a ClassCastException.
   */
  @NonNull
  public final ShapeableImageView imageviewWebviewReceiveError;

  @NonNull
  public final AppCompatTextView textviewReloadOloPage;

  private ViewgroupWebpageErrorBlockviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton buttonRefreshCurrentPage,
      @NonNull ShapeableImageView imageviewWebviewReceiveError,
      @NonNull AppCompatTextView textviewReloadOloPage) {
    this.rootView = rootView;
    this.buttonRefreshCurrentPage = buttonRefreshCurrentPage;
    this.imageviewWebviewReceiveError = imageviewWebviewReceiveError;
    this.textviewReloadOloPage = textviewReloadOloPage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewgroupWebpageErrorBlockviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewgroupWebpageErrorBlockviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params. The separate addView adds the view when attachToParent
    // is true, and then needs a non-null parent.
    View root = inflater.inflate(R.layout.viewgroup_webpage_error_blockview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewgroupWebpageErrorBlockviewBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order is button, image, text, and id tracks the current lookup so a break reports
    // that ID. For example, a missing image reports imageview_webview_receive_error even if the
    // text view is also absent.
    missingId: {
      id = R.id.button_refresh_current_page;
      AppCompatButton buttonRefreshCurrentPage = ViewBindings.findChildViewById(rootView, id);
      if (buttonRefreshCurrentPage == null) {
        break missingId;
      }

      id = R.id.imageview_webview_receive_error;
      ShapeableImageView imageviewWebviewReceiveError = ViewBindings.findChildViewById(rootView, id);
      if (imageviewWebviewReceiveError == null) {
        break missingId;
      }

      id = R.id.textview_reload_olo_page;
      AppCompatTextView textviewReloadOloPage = ViewBindings.findChildViewById(rootView, id);
      if (textviewReloadOloPage == null) {
        break missingId;
      }

      return new ViewgroupWebpageErrorBlockviewBinding((ConstraintLayout) rootView,
          buttonRefreshCurrentPage, imageviewWebviewReceiveError, textviewReloadOloPage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
