/*
 * Binds the nav_team_row layout: a RelativeLayout root with a name TextView and two ImageViews,
 * edit and sign. Each inflate overload ends in bind, the only place instances are built. bind
 * looks up edit, name and sign in that order. The first null result ends the search and is
 * reported by resource name in a NullPointerException.
 */
package ru.nornevan.tursplit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.nornevan.tursplit.R;

public final class NavTeamRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView navTeamRowEdit;

  @NonNull
  public final TextView navTeamRowName;

  @NonNull
  public final ImageView navTeamRowSign;

  /**
   * Private constructor: only bind creates a binding, after every lookup succeeded.
   */
  private NavTeamRowBinding(@NonNull RelativeLayout rootView, @NonNull ImageView navTeamRowEdit,
      @NonNull TextView navTeamRowName, @NonNull ImageView navTeamRowSign) {
    this.rootView = rootView;
    this.navTeamRowEdit = navTeamRowEdit;
    this.navTeamRowName = navTeamRowName;
    this.navTeamRowSign = navTeamRowSign;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavTeamRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavTeamRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is done by addView when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.nav_team_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavTeamRowBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be named.
    int id;
    // Leaving the block early skips the constructor call. id keeps the id of the view not found,
    // such as R.id.nav_team_row_edit when the very first search fails.
    missingId: {
      id = R.id.nav_team_row_edit;
      ImageView navTeamRowEdit = ViewBindings.findChildViewById(rootView, id);
      if (navTeamRowEdit == null) {
        break missingId;
      }

      id = R.id.nav_team_row_name;
      TextView navTeamRowName = ViewBindings.findChildViewById(rootView, id);
      if (navTeamRowName == null) {
        break missingId;
      }

      id = R.id.nav_team_row_sign;
      ImageView navTeamRowSign = ViewBindings.findChildViewById(rootView, id);
      if (navTeamRowSign == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException here.
      return new NavTeamRowBinding((RelativeLayout) rootView, navTeamRowEdit, navTeamRowName,
          navTeamRowSign);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
