/*
 * Wraps the history screen layout, whose root is a ConstraintLayout. It exposes two refresh and
 * sync buttons, a card, a calendar, two linear layouts for the empty state and the header, a
 * RecyclerView and an empty-history text view. inflate produces the tree from
 * R.layout.activity_history and passes it to bind. bind resolves the eight ids in sequence and
 * only then constructs the binding. Every field is final and proven present by bind, so callers
 * can use any of them without null checks.
 */
package com.lannotra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.lannotra.app.R;

public final class ActivityHistoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton buttonRefreshHistory;

  @NonNull
  public final MaterialButton buttonSyncAll;

  /**
   * calendarCard and calendarHistory are bound as separate references, and bind requires both ids
   * to exist.
   */
  @NonNull
  public final MaterialCardView calendarCard;

  @NonNull
  public final CalendarView calendarHistory;

  /**
   * emptyState and textEmptyHistory are both required by bind, even if a screen only ever shows
   * one of them.
   */
  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final LinearLayout headerContainer;

  @NonNull
  public final RecyclerView recyclerHistory;

  @NonNull
  public final TextView textEmptyHistory;

  private ActivityHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton buttonRefreshHistory, @NonNull MaterialButton buttonSyncAll,
      @NonNull MaterialCardView calendarCard, @NonNull CalendarView calendarHistory,
      @NonNull LinearLayout emptyState, @NonNull LinearLayout headerContainer,
      @NonNull RecyclerView recyclerHistory, @NonNull TextView textEmptyHistory) {
    this.rootView = rootView;
    this.buttonRefreshHistory = buttonRefreshHistory;
    this.buttonSyncAll = buttonSyncAll;
    this.calendarCard = calendarCard;
    this.calendarHistory = calendarHistory;
    this.emptyState = emptyState;
    this.headerContainer = headerContainer;
    this.recyclerHistory = recyclerHistory;
    this.textEmptyHistory = textEmptyHistory;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut without a container; the caller decides later where the returned root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_history, parent, false);
    if (attachToParent) {
      // The parent is @Nullable only for the false case. With attachToParent true it must be
      // non-null, or addView throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHistoryBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order follows the field order. If calendarCard is absent, the two buttons resolve
    // first, and the break leaves id at R.id.calendarCard, which then appears in the exception
    // message.
    missingId: {
      id = R.id.buttonRefreshHistory;
      MaterialButton buttonRefreshHistory = ViewBindings.findChildViewById(rootView, id);
      if (buttonRefreshHistory == null) {
        break missingId;
      }

      id = R.id.buttonSyncAll;
      MaterialButton buttonSyncAll = ViewBindings.findChildViewById(rootView, id);
      if (buttonSyncAll == null) {
        break missingId;
      }

      id = R.id.calendarCard;
      MaterialCardView calendarCard = ViewBindings.findChildViewById(rootView, id);
      if (calendarCard == null) {
        break missingId;
      }

      id = R.id.calendarHistory;
      CalendarView calendarHistory = ViewBindings.findChildViewById(rootView, id);
      if (calendarHistory == null) {
        break missingId;
      }

      id = R.id.emptyState;
      LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.headerContainer;
      LinearLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.recyclerHistory;
      // Each lookup's result is cast to the declared type at the assignment. A view of another
      // class under this id throws ClassCastException here rather than the missing-view exception.
      RecyclerView recyclerHistory = ViewBindings.findChildViewById(rootView, id);
      if (recyclerHistory == null) {
        break missingId;
      }

      id = R.id.textEmptyHistory;
      TextView textEmptyHistory = ViewBindings.findChildViewById(rootView, id);
      if (textEmptyHistory == null) {
        break missingId;
      }

      // Reached only with all eight views found. The cast throws ClassCastException unless the
      // root is a ConstraintLayout.
      return new ActivityHistoryBinding((ConstraintLayout) rootView, buttonRefreshHistory,
          buttonSyncAll, calendarCard, calendarHistory, emptyState, headerContainer,
          recyclerHistory, textEmptyHistory);
    }
    // The entry name makes the failure readable, e.g. a message ending in the calendarCard entry
    // rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
