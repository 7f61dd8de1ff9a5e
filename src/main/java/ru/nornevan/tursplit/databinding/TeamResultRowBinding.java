/*
 * Wraps the team_result_row layout, a LinearLayout root holding an xChronometer, three TextViews
 * and a nested LinearLayout. Both inflate overloads funnel into bind, which fetches the five
 * children by id in a fixed order and constructs the binding only when all are present; otherwise
 * it throws a NullPointerException naming the first id not found. The binding keeps no other
 * state: the fields and getRoot return the views captured at bind time.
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
import ru.nornevan.tursplit.xChronometer;

public final class TeamResultRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final xChronometer teamResultRowChrono;

  @NonNull
  public final TextView teamResultRowKp;

  @NonNull
  public final TextView teamResultRowLap;

  @NonNull
  public final TextView teamResultRowMoreButton;

  /**
   * If the view carrying this id is not a LinearLayout, bind fails with ClassCastException when
   * assigning it.
   */
  @NonNull
  public final LinearLayout teamResultRowMoreLayout;

  private TeamResultRowBinding(@NonNull LinearLayout rootView,
      @NonNull xChronometer teamResultRowChrono, @NonNull TextView teamResultRowKp,
      @NonNull TextView teamResultRowLap, @NonNull TextView teamResultRowMoreButton,
      @NonNull LinearLayout teamResultRowMoreLayout) {
    this.rootView = rootView;
    this.teamResultRowChrono = teamResultRowChrono;
    this.teamResultRowKp = teamResultRowKp;
    this.teamResultRowLap = teamResultRowLap;
    this.teamResultRowMoreButton = teamResultRowMoreButton;
    this.teamResultRowMoreLayout = teamResultRowMoreLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TeamResultRowBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root's XML layout params are dropped and the view stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TeamResultRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here; the separate addView below keeps the returned view the row root
    // even when attaching.
    View root = inflater.inflate(R.layout.team_result_row, parent, false);
    if (attachToParent) {
      // Calls addView on parent, so attachToParent true needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TeamResultRowBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one ends the lookup with an error.
    int id;
    // For example, if only team_result_row_lap is missing, the chrono and kp lookups succeed, id
    // is left at team_result_row_lap, and the more_button and more_layout lookups are skipped.
    missingId: {
      id = R.id.team_result_row_chrono;
      xChronometer teamResultRowChrono = ViewBindings.findChildViewById(rootView, id);
      if (teamResultRowChrono == null) {
        break missingId;
      }

      id = R.id.team_result_row_kp;
      TextView teamResultRowKp = ViewBindings.findChildViewById(rootView, id);
      if (teamResultRowKp == null) {
        break missingId;
      }

      id = R.id.team_result_row_lap;
      TextView teamResultRowLap = ViewBindings.findChildViewById(rootView, id);
      if (teamResultRowLap == null) {
        break missingId;
      }

      id = R.id.team_result_row_more_button;
      TextView teamResultRowMoreButton = ViewBindings.findChildViewById(rootView, id);
      if (teamResultRowMoreButton == null) {
        break missingId;
      }

      id = R.id.team_result_row_more_layout;
      LinearLayout teamResultRowMoreLayout = ViewBindings.findChildViewById(rootView, id);
      if (teamResultRowMoreLayout == null) {
        break missingId;
      }

      // Every argument is non-null at this point, matching the @NonNull fields; a root that is not
      // a LinearLayout throws ClassCastException at this cast.
      return new TeamResultRowBinding((LinearLayout) rootView, teamResultRowChrono, teamResultRowKp,
          teamResultRowLap, teamResultRowMoreButton, teamResultRowMoreLayout);
    }
    // Reached only via break; the failed id becomes a readable resource name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
