/*
 * Binds the dialog_permission_deny_confirmation_check layout, exposing its title and content text
 * views under a ConstraintLayout root. Either inflate overload creates the view tree and hands it
 * to bind. bind resolves both text views by ID and throws if either is absent, and the result
 * keeps no other state.
 */
package com.ld.an.phd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ld.an.phd.R;

public final class DialogPermissionDenyConfirmationCheckBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView textviewDialogPermissionDenyConfirmationContent;

  @NonNull
  public final AppCompatTextView textviewDialogPermissionDenyConfirmationTitle;

  private DialogPermissionDenyConfirmationCheckBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView textviewDialogPermissionDenyConfirmationContent,
      @NonNull AppCompatTextView textviewDialogPermissionDenyConfirmationTitle) {
    this.rootView = rootView;
    this.textviewDialogPermissionDenyConfirmationContent = textviewDialogPermissionDenyConfirmationContent;
    this.textviewDialogPermissionDenyConfirmationTitle = textviewDialogPermissionDenyConfirmationTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPermissionDenyConfirmationCheckBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPermissionDenyConfirmationCheckBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout params here. Attaching happens afterwards through
    // addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_permission_deny_confirmation_check, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPermissionDenyConfirmationCheckBinding bind(@NonNull View rootView) {
    int id;
    // Content is looked up before title. When both are missing, the exception names the content ID
    // because the block exits at the first failed lookup.
    missingId: {
      id = R.id.textview_dialog_permission_deny_confirmation_content;
      AppCompatTextView textviewDialogPermissionDenyConfirmationContent = ViewBindings.findChildViewById(rootView, id);
      if (textviewDialogPermissionDenyConfirmationContent == null) {
        break missingId;
      }

      id = R.id.textview_dialog_permission_deny_confirmation_title;
      AppCompatTextView textviewDialogPermissionDenyConfirmationTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewDialogPermissionDenyConfirmationTitle == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded. The root must be a ConstraintLayout or the cast
      // throws.
      return new DialogPermissionDenyConfirmationCheckBinding((ConstraintLayout) rootView,
          textviewDialogPermissionDenyConfirmationContent,
          textviewDialogPermissionDenyConfirmationTitle);
    }
    // getResourceName turns the numeric ID into its package:type/entry name for the message. It
    // throws Resources.NotFoundException if the ID has no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
