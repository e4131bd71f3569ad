/*
 * Binds the interview layout: a ScrollView root with start and stop material buttons, a
 * TextInputEditText for the respondent, a LinearLayout and a MaterialCardView for questions, and
 * text views for the survey name and the timer. inflate reads R.layout.activity_interview and
 * hands the tree to bind. bind requires all seven ids beneath the root before building the
 * instance. A missing one raises a NullPointerException with its resource name instead of a
 * half-filled binding.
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
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.lannotra.app.R;

public final class ActivityInterviewBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton buttonStartInterview;

  @NonNull
  public final MaterialButton buttonStopInterview;

  /**
   * Bound as TextInputEditText, so bind throws ClassCastException if the layout puts a view of
   * another class under this id.
   */
  @NonNull
  public final TextInputEditText inputRespondent;

  /**
   * bind checks only that this container exists, not its children. Views added to it at run time
   * are reached through this reference, not through bound fields.
   */
  @NonNull
  public final LinearLayout questionsContainer;

  /**
   * questionsSection and questionsContainer are separate fields, so changing the section's
   * visibility and filling the container are done through different references.
   */
  @NonNull
  public final MaterialCardView questionsSection;

  @NonNull
  public final TextView textSurveyName;

  @NonNull
  public final TextView textTimer;

  private ActivityInterviewBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton buttonStartInterview, @NonNull MaterialButton buttonStopInterview,
      @NonNull TextInputEditText inputRespondent, @NonNull LinearLayout questionsContainer,
      @NonNull MaterialCardView questionsSection, @NonNull TextView textSurveyName,
      @NonNull TextView textTimer) {
    this.rootView = rootView;
    this.buttonStartInterview = buttonStartInterview;
    this.buttonStopInterview = buttonStopInterview;
    this.inputRespondent = inputRespondent;
    this.questionsContainer = questionsContainer;
    this.questionsSection = questionsSection;
    this.textSurveyName = textSurveyName;
    this.textTimer = textTimer;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInterviewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is created without container layout parameters and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInterviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching by hand below means the returned binding always wraps the layout root, whatever
    // attachToParent is.
    View root = inflater.inflate(R.layout.activity_interview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInterviewBinding bind(@NonNull View rootView) {
    int id;
    // Seven lookups in field order. If textTimer alone is missing, the first six succeed, and the
    // break leaves id at R.id.textTimer for the message.
    missingId: {
      id = R.id.buttonStartInterview;
      MaterialButton buttonStartInterview = ViewBindings.findChildViewById(rootView, id);
      if (buttonStartInterview == null) {
        break missingId;
      }

      id = R.id.buttonStopInterview;
      MaterialButton buttonStopInterview = ViewBindings.findChildViewById(rootView, id);
      if (buttonStopInterview == null) {
        break missingId;
      }

      id = R.id.inputRespondent;
      TextInputEditText inputRespondent = ViewBindings.findChildViewById(rootView, id);
      if (inputRespondent == null) {
        break missingId;
      }

      id = R.id.questionsContainer;
      LinearLayout questionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (questionsContainer == null) {
        break missingId;
      }

      id = R.id.questionsSection;
      MaterialCardView questionsSection = ViewBindings.findChildViewById(rootView, id);
      if (questionsSection == null) {
        break missingId;
      }

      id = R.id.textSurveyName;
      TextView textSurveyName = ViewBindings.findChildViewById(rootView, id);
      if (textSurveyName == null) {
        break missingId;
      }

      id = R.id.textTimer;
      TextView textTimer = ViewBindings.findChildViewById(rootView, id);
      if (textTimer == null) {
        break missingId;
      }

      // The ScrollView cast means this binding only accepts trees whose root matches this layout,
      // even if all seven children are present.
      return new ActivityInterviewBinding((ScrollView) rootView, buttonStartInterview,
          buttonStopInterview, inputRespondent, questionsContainer, questionsSection,
          textSurveyName, textTimer);
    }
    // The message carries the resource name of the one id left in id, never a list of every
    // missing view, because the block stops at the first failure.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
