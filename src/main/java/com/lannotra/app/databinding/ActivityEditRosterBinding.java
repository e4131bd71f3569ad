/*
 * Binds the roster editing layout, rooted at a LinearLayout, to three buttons, a RecyclerView and
 * a label text view. inflate builds the tree from R.layout.activity_edit_roster and delegates to
 * bind. bind checks all five ids in declaration order before calling the private constructor, and
 * any gap stops construction with a NullPointerException that carries the resource name.
 */
package com.lannotra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lannotra.app.R;

public final class ActivityEditRosterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonAddRow;

  @NonNull
  public final Button buttonCancelRoster;

  @NonNull
  public final Button buttonSaveRoster;

  /**
   * Only the view itself is bound here. An adapter and a layout manager still have to be set on it
   * before it shows any rows.
   */
  @NonNull
  public final RecyclerView recyclerRoster;

  @NonNull
  public final TextView textRosterLabel;

  private ActivityEditRosterBinding(@NonNull LinearLayout rootView, @NonNull Button buttonAddRow,
      @NonNull Button buttonCancelRoster, @NonNull Button buttonSaveRoster,
      @NonNull RecyclerView recyclerRoster, @NonNull TextView textRosterLabel) {
    this.rootView = rootView;
    this.buttonAddRow = buttonAddRow;
    this.buttonCancelRoster = buttonCancelRoster;
    this.buttonSaveRoster = buttonSaveRoster;
    this.recyclerRoster = recyclerRoster;
    this.textRosterLabel = textRosterLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditRosterBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no container, so the root comes back unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditRosterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_edit_roster, parent, false);
    if (attachToParent) {
      // Attaching manually after inflation, instead of through the inflater's attach flag, means
      // bind always receives the layout root itself and never the parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditRosterBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order buttonAddRow, buttonCancelRoster, buttonSaveRoster, recyclerRoster,
    // textRosterLabel. If only the label is absent, four lookups succeed first and id ends as
    // R.id.textRosterLabel when the block is left.
    missingId: {
      id = R.id.buttonAddRow;
      Button buttonAddRow = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddRow == null) {
        break missingId;
      }

      id = R.id.buttonCancelRoster;
      Button buttonCancelRoster = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancelRoster == null) {
        break missingId;
      }

      id = R.id.buttonSaveRoster;
      Button buttonSaveRoster = ViewBindings.findChildViewById(rootView, id);
      if (buttonSaveRoster == null) {
        break missingId;
      }

      id = R.id.recyclerRoster;
      RecyclerView recyclerRoster = ViewBindings.findChildViewById(rootView, id);
      if (recyclerRoster == null) {
        break missingId;
      }

      id = R.id.textRosterLabel;
      TextView textRosterLabel = ViewBindings.findChildViewById(rootView, id);
      if (textRosterLabel == null) {
        break missingId;
      }

      // The LinearLayout cast throws ClassCastException for a tree with a different root type,
      // even when all five children exist.
      return new ActivityEditRosterBinding((LinearLayout) rootView, buttonAddRow,
          buttonCancelRoster, buttonSaveRoster, recyclerRoster, textRosterLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
