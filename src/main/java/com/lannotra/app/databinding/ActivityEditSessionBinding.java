/*
 * Gives typed access to the session editing layout: a LinearLayout root, cancel and update
 * material buttons, and a RecyclerView of questions. Both inflate overloads end in bind. bind
 * requires all three ids beneath the root and otherwise throws before any instance exists.
 */
package com.lannotra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.lannotra.app.R;

public final class ActivityEditSessionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton buttonCancelEdit;

  @NonNull
  public final MaterialButton buttonUpdateEdit;

  /**
   * Bound as a plain view; what it lists depends entirely on the adapter the caller sets.
   */
  @NonNull
  public final RecyclerView recyclerQuestions;

  private ActivityEditSessionBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton buttonCancelEdit, @NonNull MaterialButton buttonUpdateEdit,
      @NonNull RecyclerView recyclerQuestions) {
    this.rootView = rootView;
    this.buttonCancelEdit = buttonCancelEdit;
    this.buttonUpdateEdit = buttonUpdateEdit;
    this.recyclerQuestions = recyclerQuestions;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditSessionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditSessionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with a real parent but attach false gives the root layout parameters suited to
    // that parent without adding it. The addView below then attaches it exactly once.
    View root = inflater.inflate(R.layout.activity_edit_session, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditSessionBinding bind(@NonNull View rootView) {
    int id;
    // With three required views, a missing recyclerQuestions is noticed only after both buttons
    // resolve. The break then leaves id at R.id.recyclerQuestions for the error message.
    missingId: {
      id = R.id.buttonCancelEdit;
      MaterialButton buttonCancelEdit = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancelEdit == null) {
        break missingId;
      }

      id = R.id.buttonUpdateEdit;
      MaterialButton buttonUpdateEdit = ViewBindings.findChildViewById(rootView, id);
      if (buttonUpdateEdit == null) {
        break missingId;
      }

      id = R.id.recyclerQuestions;
      RecyclerView recyclerQuestions = ViewBindings.findChildViewById(rootView, id);
      if (recyclerQuestions == null) {
        break missingId;
      }

      return new ActivityEditSessionBinding((LinearLayout) rootView, buttonCancelEdit,
          buttonUpdateEdit, recyclerQuestions);
    }
    // Builds the message from the id's resource entry name. getResourceName itself throws
    // Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
