/*
 * Wraps the team_result_row_more layout, a LinearLayout root with four TextViews. The inflate
 * overloads build the tree and pass its root to bind, which looks the four children up by id in
 * declaration order and creates the binding only when each lookup returns a view; the first
 * missing id ends the lookup with a NullPointerException naming it.
 */
package ru.nornevan.tursplit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.nornevan.tursplit.R;

public final class TeamResultRowMoreBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView teamResultRowMoreResult;

  @NonNull
  public final TextView teamResultRowMoreText;

  @NonNull
  public final TextView teamResultRowMoreTime;

  @NonNull
  public final TextView teamResultRowMoreUser;

  /**
   * Private, so every instance comes from bind with all four views already checked for null.
   */
  private TeamResultRowMoreBinding(@NonNull LinearLayout rootView,
      @NonNull TextView teamResultRowMoreResult, @NonNull TextView teamResultRowMoreText,
      @NonNull TextView teamResultRowMoreTime, @NonNull TextView teamResultRowMoreUser) {
    this.rootView = rootView;
    this.teamResultRowMoreResult = teamResultRowMoreResult;
    this.teamResultRowMoreText = teamResultRowMoreText;
    this.teamResultRowMoreTime = teamResultRowMoreTime;
    this.teamResultRowMoreUser = teamResultRowMoreUser;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TeamResultRowMoreBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root's XML layout params are ignored and the view is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TeamResultRowMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching keeps layout params from the parent while
    // returning the layout root that bind expects.
    View root = inflater.inflate(R.layout.team_result_row_more, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TeamResultRowMoreBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one ends the lookup with an error.
    int id;
    // If both text and user are missing, the break happens at the text lookup, so the message
    // names team_result_row_more_text and user is never checked.
    missingId: {
      id = R.id.team_result_row_more_result;
      TextView teamResultRowMoreResult = ViewBindings.findChildViewById(rootView, id);
      if (teamResultRowMoreResult == null) {
        break missingId;
      }

      id = R.id.team_result_row_more_text;
      TextView teamResultRowMoreText = ViewBindings.findChildViewById(rootView, id);
      if (teamResultRowMoreText == null) {
        break missingId;
      }

      id = R.id.team_result_row_more_time;
      TextView teamResultRowMoreTime = ViewBindings.findChildViewById(rootView, id);
      if (teamResultRowMoreTime == null) {
        break missingId;
      }

      id = R.id.team_result_row_more_user;
      TextView teamResultRowMoreUser = ViewBindings.findChildViewById(rootView, id);
      if (teamResultRowMoreUser == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout.
      return new TeamResultRowMoreBinding((LinearLayout) rootView, teamResultRowMoreResult,
          teamResultRowMoreText, teamResultRowMoreTime, teamResultRowMoreUser);
    }
    // id still holds the id whose lookup returned null; getResourceName turns it into a readable
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
