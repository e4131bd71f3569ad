/*
 * Gives typed, final references to the card root and nine child views of the item_history layout,
 * so callers skip repeated id lookups. Both inflate overloads end in bind, which looks up each
 * child by id in a fixed order and only then calls the private constructor. As a result every
 * instance holds a non-null value in each field. The binding object never changes after
 * construction, but the views it points to stay mutable and remain part of the view tree.
 */
package com.lannotra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.lannotra.app.R;

public final class ItemHistoryBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, whose return type narrows the interface's View to
   * MaterialCardView.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final MaterialCardView iconContainer;

  @NonNull
  public final LinearLayout respondentInfoContainer;

  @NonNull
  public final Chip statusChip;

  @NonNull
  public final TextView textDate;

  @NonNull
  public final TextView textDuration;

  @NonNull
  public final TextView textHistoryName;

  @NonNull
  public final TextView textHistoryStatus;

  @NonNull
  public final TextView textHistorySurvey;

  /**
   * Private, so the only caller is bind, which has already checked every argument for null.
   */
  private ItemHistoryBinding(@NonNull MaterialCardView rootView, @NonNull View divider,
      @NonNull MaterialCardView iconContainer, @NonNull LinearLayout respondentInfoContainer,
      @NonNull Chip statusChip, @NonNull TextView textDate, @NonNull TextView textDuration,
      @NonNull TextView textHistoryName, @NonNull TextView textHistoryStatus,
      @NonNull TextView textHistorySurvey) {
    this.rootView = rootView;
    this.divider = divider;
    this.iconContainer = iconContainer;
    this.respondentInfoContainer = respondentInfoContainer;
    this.statusChip = statusChip;
    this.textDate = textDate;
    this.textDuration = textDuration;
    this.textHistoryName = textHistoryName;
    this.textHistoryStatus = textHistoryStatus;
    this.textHistorySurvey = textHistorySurvey;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no ViewGroup to build layout params from, so layout_
    // attributes on the item root are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach but still receives the parent, so the root gets layout
    // params matching that parent type. Attaching is done by hand below, which needs a non-null
    // parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHistoryBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the error below with its id.
    int id;
    // Breaking out of this labeled block skips the return, so id still holds the failed lookup.
    // Lookups stop at the first miss: a layout lacking both textDate and textDuration reports only
    // textDate.
    missingId: {
      id = R.id.divider;
      // findChildViewById searches the views under rootView and returns null rather than throwing
      // when the id is absent.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.iconContainer;
      MaterialCardView iconContainer = ViewBindings.findChildViewById(rootView, id);
      if (iconContainer == null) {
        break missingId;
      }

      id = R.id.respondentInfoContainer;
      LinearLayout respondentInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (respondentInfoContainer == null) {
        break missingId;
      }

      id = R.id.statusChip;
      Chip statusChip = ViewBindings.findChildViewById(rootView, id);
      if (statusChip == null) {
        break missingId;
      }

      id = R.id.textDate;
      TextView textDate = ViewBindings.findChildViewById(rootView, id);
      if (textDate == null) {
        break missingId;
      }

      id = R.id.textDuration;
      TextView textDuration = ViewBindings.findChildViewById(rootView, id);
      if (textDuration == null) {
        break missingId;
      }

      id = R.id.textHistoryName;
      TextView textHistoryName = ViewBindings.findChildViewById(rootView, id);
      if (textHistoryName == null) {
        break missingId;
      }

      id = R.id.textHistoryStatus;
      TextView textHistoryStatus = ViewBindings.findChildViewById(rootView, id);
      if (textHistoryStatus == null) {
        break missingId;
      }

      id = R.id.textHistorySurvey;
      TextView textHistorySurvey = ViewBindings.findChildViewById(rootView, id);
      if (textHistorySurvey == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a MaterialCardView; any other root type
      // fails here with ClassCastException instead of the missing-view error.
      return new ItemHistoryBinding((MaterialCardView) rootView, divider, iconContainer,
          respondentInfoContainer, statusChip, textDate, textDuration, textHistoryName,
          textHistoryStatus, textHistorySurvey);
    }
    // getResourceName yields "package:type/entry", e.g. "com.lannotra.app:id/divider".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
