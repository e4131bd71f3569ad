/*
 * Holds typed, final references to the card root and nine required child views of the item_survey
 * layout, including a nested MaterialCardView, a Chip and four TextViews. Both inflate overloads
 * end in bind, which finds each child by id in a fixed order. Only after all nine are present does
 * it pass them to the private constructor. A missing child stops the search and raises an error
 * naming that id, so a partly filled binding is never returned.
 */
package com.lannotra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.lannotra.app.R;

public final class ItemSurveyBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView actionIcon;

  @NonNull
  public final View divider;

  @NonNull
  public final MaterialCardView iconContainer;

  @NonNull
  public final Chip statusChip;

  @NonNull
  public final LinearLayout surveyInfoContainer;

  @NonNull
  public final TextView textRoster;

  @NonNull
  public final TextView textSLS;

  @NonNull
  public final TextView textSurveyCode;

  @NonNull
  public final TextView textSurveyTitle;

  /**
   * Only bind calls this, after every argument has been found non-null.
   */
  private ItemSurveyBinding(@NonNull MaterialCardView rootView, @NonNull ImageView actionIcon,
      @NonNull View divider, @NonNull MaterialCardView iconContainer, @NonNull Chip statusChip,
      @NonNull LinearLayout surveyInfoContainer, @NonNull TextView textRoster,
      @NonNull TextView textSLS, @NonNull TextView textSurveyCode,
      @NonNull TextView textSurveyTitle) {
    this.rootView = rootView;
    this.actionIcon = actionIcon;
    this.divider = divider;
    this.iconContainer = iconContainer;
    this.statusChip = statusChip;
    this.surveyInfoContainer = surveyInfoContainer;
    this.textRoster = textRoster;
    this.textSLS = textSLS;
    this.textSurveyCode = textSurveyCode;
    this.textSurveyTitle = textSurveyTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSurveyBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so layout_ attributes on the item root are ignored; callers that need
    // specific params must set them afterwards.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSurveyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, while the parent still shapes the layout params.
    // The manual addView below requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_survey, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSurveyBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the error below with its id.
    int id;
    // id is reassigned before every lookup, so after a break it names the view that was not found.
    // With nine lookups in sequence, a missing textSurveyTitle is detected only after the other
    // eight succeed.
    missingId: {
      id = R.id.actionIcon;
      ImageView actionIcon = ViewBindings.findChildViewById(rootView, id);
      if (actionIcon == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.iconContainer;
      MaterialCardView iconContainer = ViewBindings.findChildViewById(rootView, id);
      if (iconContainer == null) {
        break missingId;
      }

      id = R.id.statusChip;
      Chip statusChip = ViewBindings.findChildViewById(rootView, id);
      if (statusChip == null) {
        break missingId;
      }

      id = R.id.surveyInfoContainer;
      LinearLayout surveyInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (surveyInfoContainer == null) {
        break missingId;
      }

      id = R.id.textRoster;
      TextView textRoster = ViewBindings.findChildViewById(rootView, id);
      if (textRoster == null) {
        break missingId;
      }

      id = R.id.textSLS;
      TextView textSLS = ViewBindings.findChildViewById(rootView, id);
      if (textSLS == null) {
        break missingId;
      }

      id = R.id.textSurveyCode;
      TextView textSurveyCode = ViewBindings.findChildViewById(rootView, id);
      if (textSurveyCode == null) {
        break missingId;
      }

      id = R.id.textSurveyTitle;
      TextView textSurveyTitle = ViewBindings.findChildViewById(rootView, id);
      if (textSurveyTitle == null) {
        break missingId;
      }

      // Casting rootView assumes the layout root is a MaterialCardView; a different root type
      // throws ClassCastException here.
      return new ItemSurveyBinding((MaterialCardView) rootView, actionIcon, divider, iconContainer,
          statusChip, surveyInfoContainer, textRoster, textSLS, textSurveyCode, textSurveyTitle);
    }
    // The resource name looks like "com.lannotra.app:id/textSLS".
    String missingId = rootView.getResources().getResourceName(id);
    // The exception carries the full resource name, so the failing id can be read straight from
    // the stack trace.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
