/*
 * Gives typed access to the dashboard layout: a ScrollView root, six material buttons and three
 * text views, each reachable as a field instead of a lookup. Both inflate overloads build the tree
 * from R.layout.activity_dashboard and hand it to bind. bind can also be called alone on a tree
 * inflated elsewhere. It resolves every child id in a fixed order and only then calls the private
 * constructor. The first id it cannot find stops it with a NullPointerException that names that
 * id.
 */
package com.lannotra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.lannotra.app.R;

/**
 * Every widget field is final and set once by the constructor. A binding therefore always points
 * into the one tree it was built from, and a fresh tree needs a fresh bind call.
 */
public final class ActivityDashboardBinding implements ViewBinding {
  /**
   * Private and exposed through getRoot, typed as ScrollView because bind casts the root to that
   * type.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton buttonHistory;

  @NonNull
  public final MaterialButton buttonLogout;

  @NonNull
  public final MaterialButton buttonMore;

  @NonNull
  public final MaterialButton buttonSettings;

  @NonNull
  public final MaterialButton buttonStartSurvey;

  @NonNull
  public final MaterialButton buttonSync;

  @NonNull
  public final TextView textName;

  @NonNull
  public final TextView textPendingCount;

  @NonNull
  public final TextView textSentCount;

  private ActivityDashboardBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton buttonHistory, @NonNull MaterialButton buttonLogout,
      @NonNull MaterialButton buttonMore, @NonNull MaterialButton buttonSettings,
      @NonNull MaterialButton buttonStartSurvey, @NonNull MaterialButton buttonSync,
      @NonNull TextView textName, @NonNull TextView textPendingCount,
      @NonNull TextView textSentCount) {
    this.rootView = rootView;
    this.buttonHistory = buttonHistory;
    this.buttonLogout = buttonLogout;
    this.buttonMore = buttonMore;
    this.buttonSettings = buttonSettings;
    this.buttonStartSurvey = buttonStartSurvey;
    this.buttonSync = buttonSync;
    this.textName = textName;
    this.textPendingCount = textPendingCount;
    this.textSentCount = textSentCount;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout parameters from a container and is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the inflater can create layout parameters suited to it.
    // Attachment is left false here and done by hand below, so attachToParent true with a null
    // parent fails at addView with a NullPointerException.
    View root = inflater.inflate(R.layout.activity_dashboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDashboardBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: each failed lookup breaks out and skips the return, leaving id at the id that
    // was not found. If buttonHistory and buttonLogout resolve but buttonMore does not, control
    // leaves the block with id equal to R.id.buttonMore.
    missingId: {
      id = R.id.buttonHistory;
      MaterialButton buttonHistory = ViewBindings.findChildViewById(rootView, id);
      if (buttonHistory == null) {
        break missingId;
      }

      id = R.id.buttonLogout;
      MaterialButton buttonLogout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLogout == null) {
        break missingId;
      }

      id = R.id.buttonMore;
      MaterialButton buttonMore = ViewBindings.findChildViewById(rootView, id);
      if (buttonMore == null) {
        break missingId;
      }

      id = R.id.buttonSettings;
      MaterialButton buttonSettings = ViewBindings.findChildViewById(rootView, id);
      if (buttonSettings == null) {
        break missingId;
      }

      id = R.id.buttonStartSurvey;
      MaterialButton buttonStartSurvey = ViewBindings.findChildViewById(rootView, id);
      if (buttonStartSurvey == null) {
        break missingId;
      }

      id = R.id.buttonSync;
      MaterialButton buttonSync = ViewBindings.findChildViewById(rootView, id);
      if (buttonSync == null) {
        break missingId;
      }

      id = R.id.textName;
      TextView textName = ViewBindings.findChildViewById(rootView, id);
      if (textName == null) {
        break missingId;
      }

      id = R.id.textPendingCount;
      TextView textPendingCount = ViewBindings.findChildViewById(rootView, id);
      if (textPendingCount == null) {
        break missingId;
      }

      id = R.id.textSentCount;
      TextView textSentCount = ViewBindings.findChildViewById(rootView, id);
      if (textSentCount == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed. The cast throws ClassCastException if the
      // root is not a ScrollView.
      return new ActivityDashboardBinding((ScrollView) rootView, buttonHistory, buttonLogout,
          buttonMore, buttonSettings, buttonStartSurvey, buttonSync, textName, textPendingCount,
          textSentCount);
    }
    // getResourceName turns the numeric id into a package:type/entry name for the message. Reusing
    // the label's name for this local is legal Java, since labels have their own namespace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
