/*
 * Wraps the team_listbox_row layout, a LinearLayout root with two TextViews. The inflate overloads
 * create the view tree and hand it to bind, which finds both children by id and builds the binding
 * only when both exist; otherwise it throws naming the first id it could not find.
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

public final class TeamListboxRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView promptteamListviewMembers;

  @NonNull
  public final TextView promptteamListviewNum;

  private TeamListboxRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView promptteamListviewMembers, @NonNull TextView promptteamListviewNum) {
    this.rootView = rootView;
    this.promptteamListviewMembers = promptteamListviewMembers;
    this.promptteamListviewNum = promptteamListviewNum;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TeamListboxRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's XML layout params are not applied and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TeamListboxRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent with attach false still gives the root proper layout params, yet returns
    // the row root itself, which bind requires.
    View root = inflater.inflate(R.layout.team_listbox_row, parent, false);
    if (attachToParent) {
      // Only valid with a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TeamListboxRowBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one ends the lookup with an error.
    int id;
    // Lookups run members first, then Num, so if both ids are missing the error names
    // promptteam_listview_members.
    missingId: {
      id = R.id.promptteam_listview_members;
      TextView promptteamListviewMembers = ViewBindings.findChildViewById(rootView, id);
      if (promptteamListviewMembers == null) {
        break missingId;
      }

      id = R.id.promptteam_listview_Num;
      TextView promptteamListviewNum = ViewBindings.findChildViewById(rootView, id);
      if (promptteamListviewNum == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new TeamListboxRowBinding((LinearLayout) rootView, promptteamListviewMembers,
          promptteamListviewNum);
    }
    // Only a break reaches here, with id holding the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
