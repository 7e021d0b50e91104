/*
 * Binds the dialog_permission_deny_explanation layout, giving typed access to a checkbox and the
 * title and content text views under a ConstraintLayout root. Inflation and binding follow one
 * path. inflate builds the tree and optionally adds it to a parent. bind then resolves the three
 * children in order and either constructs the binding or throws for the first missing ID.
 */
package com.ld.an.phd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ld.an.phd.R;

public final class DialogPermissionDenyExplanationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The checkbox found under the checkbox_dialog_never_exist ID. This binding only exposes it and
   * attaches no listener or state.
   */
  @NonNull
  public final AppCompatCheckBox checkboxDialogNeverExist;

  @NonNull
  public final AppCompatTextView textviewDialogPermissionDenyExplanationContent;

  @NonNull
  public final AppCompatTextView textviewDialogPermissionDenyExplanationTitle;

  private DialogPermissionDenyExplanationBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatCheckBox checkboxDialogNeverExist,
      @NonNull AppCompatTextView textviewDialogPermissionDenyExplanationContent,
      @NonNull AppCompatTextView textviewDialogPermissionDenyExplanationTitle) {
    this.rootView = rootView;
    this.checkboxDialogNeverExist = checkboxDialogNeverExist;
    this.textviewDialogPermissionDenyExplanationContent = textviewDialogPermissionDenyExplanationContent;
    this.textviewDialogPermissionDenyExplanationTitle = textviewDialogPermissionDenyExplanationTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPermissionDenyExplanationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_ attributes on the XML root are not turned into layout params,
    // and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPermissionDenyExplanationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_permission_deny_explanation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPermissionDenyExplanationBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run checkbox, content, title. The labeled block lets each failure jump straight to
    // the shared throw with id still set to that lookup. For example, a missing title yields a
    // message naming textview_dialog_permission_deny_explanation_title.
    missingId: {
      id = R.id.checkbox_dialog_never_exist;
      AppCompatCheckBox checkboxDialogNeverExist = ViewBindings.findChildViewById(rootView, id);
      if (checkboxDialogNeverExist == null) {
        break missingId;
      }

      id = R.id.textview_dialog_permission_deny_explanation_content;
      AppCompatTextView textviewDialogPermissionDenyExplanationContent = ViewBindings.findChildViewById(rootView, id);
      if (textviewDialogPermissionDenyExplanationContent == null) {
        break missingId;
      }

      id = R.id.textview_dialog_permission_deny_explanation_title;
      AppCompatTextView textviewDialogPermissionDenyExplanationTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewDialogPermissionDenyExplanationTitle == null) {
        break missingId;
      }

      return new DialogPermissionDenyExplanationBinding((ConstraintLayout) rootView,
          checkboxDialogNeverExist, textviewDialogPermissionDenyExplanationContent,
          textviewDialogPermissionDenyExplanationTitle);
    }
    // Raised as a NullPointerException with the resolved name appended, so the failure points at
    // the layout that lacks the view rather than at a later field access.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
