/*
 * Binds the item_roster_row layout, a card root holding two required children: a Button and a
 * LinearLayout. Both inflate overloads delegate to bind. bind checks buttonRemoveRow first and
 * rowContainer second, and builds the binding only when both exist.
 */
package com.lannotra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.lannotra.app.R;

public final class ItemRosterRowBinding implements ViewBinding {
  /**
   * Private; read it through getRoot, which returns the same MaterialCardView.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final Button buttonRemoveRow;

  @NonNull
  public final LinearLayout rowContainer;

  private ItemRosterRowBinding(@NonNull MaterialCardView rootView,
      @NonNull Button buttonRemoveRow, @NonNull LinearLayout rowContainer) {
    this.rootView = rootView;
    this.buttonRemoveRow = buttonRemoveRow;
    this.rowContainer = rowContainer;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRosterRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRosterRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below, so the parent only contributes layout params. A true
    // attachToParent with a null parent throws at that call.
    View root = inflater.inflate(R.layout.item_roster_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRosterRowBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the error below with its id.
    int id;
    // If buttonRemoveRow is missing, the break fires before rowContainer is searched, so each call
    // reports at most one missing id.
    missingId: {
      id = R.id.buttonRemoveRow;
      Button buttonRemoveRow = ViewBindings.findChildViewById(rootView, id);
      if (buttonRemoveRow == null) {
        break missingId;
      }

      id = R.id.rowContainer;
      LinearLayout rowContainer = ViewBindings.findChildViewById(rootView, id);
      if (rowContainer == null) {
        break missingId;
      }

      return new ItemRosterRowBinding((MaterialCardView) rootView, buttonRemoveRow, rowContainer);
    }
    // The message then reads like "com.lannotra.app:id/rowContainer".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
