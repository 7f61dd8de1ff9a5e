/*
 * Inflates or wraps the team_askbox layout and holds typed references to its eight named child
 * views under a LinearLayout root. Both inflate overloads end in bind, which looks up every child
 * by resource id and passes them to the private constructor, so an instance exists only when all
 * eight were found. Callers then reach the views through the public final fields and the whole
 * tree through getRoot. If the layout lacks any of the ids, or its root is not a LinearLayout,
 * bind throws instead of returning a partial binding.
 */
package ru.nornevan.tursplit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.nornevan.tursplit.R;

public final class TeamAskboxBinding implements ViewBinding {
  /**
   * Kept private; callers reach it through getRoot, whose return type is narrowed to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button teamAskboxDistance;

  @NonNull
  public final Button teamAskboxDodlch;

  @NonNull
  public final CheckBox teamAskboxIsdlch;

  @NonNull
  public final EditText teamAskboxMembers;

  @NonNull
  public final EditText teamAskboxMemo;

  @NonNull
  public final EditText teamAskboxNum;

  @NonNull
  public final RecyclerView teamAskboxResults;

  @NonNull
  public final SwipeRefreshLayout teamAskboxSwipe;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private TeamAskboxBinding(@NonNull LinearLayout rootView, @NonNull Button teamAskboxDistance,
      @NonNull Button teamAskboxDodlch, @NonNull CheckBox teamAskboxIsdlch,
      @NonNull EditText teamAskboxMembers, @NonNull EditText teamAskboxMemo,
      @NonNull EditText teamAskboxNum, @NonNull RecyclerView teamAskboxResults,
      @NonNull SwipeRefreshLayout teamAskboxSwipe) {
    this.rootView = rootView;
    this.teamAskboxDistance = teamAskboxDistance;
    this.teamAskboxDodlch = teamAskboxDodlch;
    this.teamAskboxIsdlch = teamAskboxIsdlch;
    this.teamAskboxMembers = teamAskboxMembers;
    this.teamAskboxMemo = teamAskboxMemo;
    this.teamAskboxNum = teamAskboxNum;
    this.teamAskboxResults = teamAskboxResults;
    this.teamAskboxSwipe = teamAskboxSwipe;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TeamAskboxBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes from the XML are not resolved against any
    // container and the view is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TeamAskboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the parent supply layout params for the
    // root, while the call still returns the layout root itself rather than the parent, which is
    // what bind needs.
    View root = inflater.inflate(R.layout.team_askbox, parent, false);
    // attachToParent true requires a non-null parent, since addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TeamAskboxBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one ends the lookup with an error.
    int id;
    // id is set before each lookup, so a break leaves it holding the id that was not found; e.g.
    // if team_askbox_members is absent, the memo, num, results and swipe lookups never run and the
    // message names team_askbox_members.
    missingId: {
      id = R.id.team_askbox_distance;
      Button teamAskboxDistance = ViewBindings.findChildViewById(rootView, id);
      if (teamAskboxDistance == null) {
        break missingId;
      }

      id = R.id.team_askbox_dodlch;
      Button teamAskboxDodlch = ViewBindings.findChildViewById(rootView, id);
      if (teamAskboxDodlch == null) {
        break missingId;
      }

      id = R.id.team_askbox_isdlch;
      CheckBox teamAskboxIsdlch = ViewBindings.findChildViewById(rootView, id);
      if (teamAskboxIsdlch == null) {
        break missingId;
      }

      id = R.id.team_askbox_members;
      EditText teamAskboxMembers = ViewBindings.findChildViewById(rootView, id);
      if (teamAskboxMembers == null) {
        break missingId;
      }

      id = R.id.team_askbox_memo;
      EditText teamAskboxMemo = ViewBindings.findChildViewById(rootView, id);
      if (teamAskboxMemo == null) {
        break missingId;
      }

      id = R.id.team_askbox_num;
      EditText teamAskboxNum = ViewBindings.findChildViewById(rootView, id);
      if (teamAskboxNum == null) {
        break missingId;
      }

      id = R.id.team_askbox_results;
      RecyclerView teamAskboxResults = ViewBindings.findChildViewById(rootView, id);
      if (teamAskboxResults == null) {
        break missingId;
      }

      id = R.id.team_askbox_swipe;
      SwipeRefreshLayout teamAskboxSwipe = ViewBindings.findChildViewById(rootView, id);
      if (teamAskboxSwipe == null) {
        break missingId;
      }

      // All eight children are non-null here; the cast throws ClassCastException if the layout's
      // root is not a LinearLayout.
      return new TeamAskboxBinding((LinearLayout) rootView, teamAskboxDistance, teamAskboxDodlch,
          teamAskboxIsdlch, teamAskboxMembers, teamAskboxMemo, teamAskboxNum, teamAskboxResults,
          teamAskboxSwipe);
    }
    // Reached only through a break; getResourceName turns the failed numeric id into its
    // package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
