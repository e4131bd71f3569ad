/*
 * Binds the item_question_edit layout: a card root plus seven required children, namely two
 * Buttons, an EditText, an ImageView, two LinearLayouts and a TextView. Both inflate overloads end
 * in bind, which resolves each id in declaration order. It hands the results to the private
 * constructor only when every one is found, so no field of a built binding is null.
 */
package com.lannotra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.lannotra.app.R;

public final class ItemQuestionEditBinding implements ViewBinding {
  /**
   * Returned by getRoot as MaterialCardView, so callers can use card methods without casting.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final Button buttonEditRoster;

  @NonNull
  public final Button buttonPhotoAction;

  @NonNull
  public final EditText editAnswer;

  @NonNull
  public final LinearLayout photoAnswerPanel;

  @NonNull
  public final ImageView photoPreview;

  @NonNull
  public final LinearLayout questionContent;

  @NonNull
  public final TextView textQuestion;

  private ItemQuestionEditBinding(@NonNull MaterialCardView rootView,
      @NonNull Button buttonEditRoster, @NonNull Button buttonPhotoAction,
      @NonNull EditText editAnswer, @NonNull LinearLayout photoAnswerPanel,
      @NonNull ImageView photoPreview, @NonNull LinearLayout questionContent,
      @NonNull TextView textQuestion) {
    this.rootView = rootView;
    this.buttonEditRoster = buttonEditRoster;
    this.buttonPhotoAction = buttonPhotoAction;
    this.editAnswer = editAnswer;
    this.photoAnswerPanel = photoAnswerPanel;
    this.photoPreview = photoPreview;
    this.questionContent = questionContent;
    this.textQuestion = textQuestion;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemQuestionEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent, so the root's own layout_ attributes are not applied; the
    // inflater has no parent to build params for.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemQuestionEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded; the parent only supplies layout params. The manual addView
    // below needs parent to be non-null when the flag is true, and otherwise throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.item_question_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemQuestionEditBinding bind(@NonNull View rootView) {
    // Any missing required view breaks out to the error below with its id.
    int id;
    // Each failed lookup breaks out of this block with id set to the view it could not find. For
    // example, photoPreview is searched only after the four views before it were found.
    missingId: {
      id = R.id.buttonEditRoster;
      Button buttonEditRoster = ViewBindings.findChildViewById(rootView, id);
      if (buttonEditRoster == null) {
        break missingId;
      }

      id = R.id.buttonPhotoAction;
      Button buttonPhotoAction = ViewBindings.findChildViewById(rootView, id);
      if (buttonPhotoAction == null) {
        break missingId;
      }

      id = R.id.editAnswer;
      EditText editAnswer = ViewBindings.findChildViewById(rootView, id);
      if (editAnswer == null) {
        break missingId;
      }

      id = R.id.photoAnswerPanel;
      LinearLayout photoAnswerPanel = ViewBindings.findChildViewById(rootView, id);
      if (photoAnswerPanel == null) {
        break missingId;
      }

      id = R.id.photoPreview;
      ImageView photoPreview = ViewBindings.findChildViewById(rootView, id);
      if (photoPreview == null) {
        break missingId;
      }

      id = R.id.questionContent;
      LinearLayout questionContent = ViewBindings.findChildViewById(rootView, id);
      if (questionContent == null) {
        break missingId;
      }

      id = R.id.textQuestion;
      TextView textQuestion = ViewBindings.findChildViewById(rootView, id);
      if (textQuestion == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed; the cast requires a MaterialCardView root.
      return new ItemQuestionEditBinding((MaterialCardView) rootView, buttonEditRoster,
          buttonPhotoAction, editAnswer, photoAnswerPanel, photoPreview, questionContent,
          textQuestion);
    }
    // getResourceName turns the integer id back into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
