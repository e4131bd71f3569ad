/*
 * Binds the history detail screen: a ScrollView root, three material buttons, a LinearLayout for
 * photo answers, a Chip for status and seven text views for the other details. inflate reads
 * R.layout.activity_history_detail and forwards the tree to bind. bind resolves the twelve child
 * ids one by one, and only a complete set reaches the private constructor. The first absent id
 * ends the attempt with a NullPointerException that names it. The resulting fields stay tied to
 * that single tree for the binding's lifetime.
 */
package com.lannotra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.lannotra.app.R;

public final class ActivityHistoryDetailBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton buttonDeleteServer;

  @NonNull
  public final MaterialButton buttonRepairServerId;

  @NonNull
  public final MaterialButton buttonUpdateServer;

  /**
   * Only this container is bound. Views placed inside it at run time are not fields here and must
   * be tracked by whoever adds them.
   */
  @NonNull
  public final LinearLayout photoAnswersContainer;

  @NonNull
  public final TextView textDetailAnswer;

  @NonNull
  public final TextView textDetailCode;

  @NonNull
  public final TextView textDetailDuration;

  @NonNull
  public final TextView textDetailName;

  /**
   * Typed as Chip, so the view under this id must be a Chip or bind fails with a
   * ClassCastException.
   */
  @NonNull
  public final Chip textDetailStatus;

  @NonNull
  public final TextView textDetailSurvey;

  @NonNull
  public final TextView textDetailTime;

  @NonNull
  public final TextView textDetailTracking;

  private ActivityHistoryDetailBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton buttonDeleteServer, @NonNull MaterialButton buttonRepairServerId,
      @NonNull MaterialButton buttonUpdateServer, @NonNull LinearLayout photoAnswersContainer,
      @NonNull TextView textDetailAnswer, @NonNull TextView textDetailCode,
      @NonNull TextView textDetailDuration, @NonNull TextView textDetailName,
      @NonNull Chip textDetailStatus, @NonNull TextView textDetailSurvey,
      @NonNull TextView textDetailTime, @NonNull TextView textDetailTracking) {
    this.rootView = rootView;
    this.buttonDeleteServer = buttonDeleteServer;
    this.buttonRepairServerId = buttonRepairServerId;
    this.buttonUpdateServer = buttonUpdateServer;
    this.photoAnswersContainer = photoAnswersContainer;
    this.textDetailAnswer = textDetailAnswer;
    this.textDetailCode = textDetailCode;
    this.textDetailDuration = textDetailDuration;
    this.textDetailName = textDetailName;
    this.textDetailStatus = textDetailStatus;
    this.textDetailSurvey = textDetailSurvey;
    this.textDetailTime = textDetailTime;
    this.textDetailTracking = textDetailTracking;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHistoryDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHistoryDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false lets the inflater size the root for that parent while
    // leaving the single addView call below in control.
    View root = inflater.inflate(R.layout.activity_history_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHistoryDetailBinding bind(@NonNull View rootView) {
    int id;
    // Twelve lookups run in field order. If only textDetailTime is absent, ten succeed before the
    // break, and the exception names textDetailTime.
    missingId: {
      id = R.id.buttonDeleteServer;
      MaterialButton buttonDeleteServer = ViewBindings.findChildViewById(rootView, id);
      if (buttonDeleteServer == null) {
        break missingId;
      }

      id = R.id.buttonRepairServerId;
      MaterialButton buttonRepairServerId = ViewBindings.findChildViewById(rootView, id);
      if (buttonRepairServerId == null) {
        break missingId;
      }

      id = R.id.buttonUpdateServer;
      MaterialButton buttonUpdateServer = ViewBindings.findChildViewById(rootView, id);
      if (buttonUpdateServer == null) {
        break missingId;
      }

      id = R.id.photoAnswersContainer;
      LinearLayout photoAnswersContainer = ViewBindings.findChildViewById(rootView, id);
      if (photoAnswersContainer == null) {
        break missingId;
      }

      id = R.id.textDetailAnswer;
      TextView textDetailAnswer = ViewBindings.findChildViewById(rootView, id);
      if (textDetailAnswer == null) {
        break missingId;
      }

      id = R.id.textDetailCode;
      TextView textDetailCode = ViewBindings.findChildViewById(rootView, id);
      if (textDetailCode == null) {
        break missingId;
      }

      id = R.id.textDetailDuration;
      TextView textDetailDuration = ViewBindings.findChildViewById(rootView, id);
      if (textDetailDuration == null) {
        break missingId;
      }

      id = R.id.textDetailName;
      TextView textDetailName = ViewBindings.findChildViewById(rootView, id);
      if (textDetailName == null) {
        break missingId;
      }

      id = R.id.textDetailStatus;
      // The generic lookup is cast to Chip at this assignment, which is where a type mismatch in
      // the layout surfaces.
      Chip textDetailStatus = ViewBindings.findChildViewById(rootView, id);
      if (textDetailStatus == null) {
        break missingId;
      }

      id = R.id.textDetailSurvey;
      TextView textDetailSurvey = ViewBindings.findChildViewById(rootView, id);
      if (textDetailSurvey == null) {
        break missingId;
      }

      id = R.id.textDetailTime;
      TextView textDetailTime = ViewBindings.findChildViewById(rootView, id);
      if (textDetailTime == null) {
        break missingId;
      }

      id = R.id.textDetailTracking;
      TextView textDetailTracking = ViewBindings.findChildViewById(rootView, id);
      if (textDetailTracking == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order. Swapping two of the seven
      // TextView arguments would still compile but put text into the wrong widgets.
      return new ActivityHistoryDetailBinding((ScrollView) rootView, buttonDeleteServer,
          buttonRepairServerId, buttonUpdateServer, photoAnswersContainer, textDetailAnswer,
          textDetailCode, textDetailDuration, textDetailName, textDetailStatus, textDetailSurvey,
          textDetailTime, textDetailTracking);
    }
    // Turns the failing id into its resource name, so the message identifies which of the twelve
    // views the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
