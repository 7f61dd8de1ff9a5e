/*
 * Collects the three RecyclerViews of the nav_boddy_main layout into one object under a
 * FrameLayout root. inflate builds the tree and passes it to bind, and bind can also take a tree
 * built elsewhere. bind looks up the di, kp and team lists in that order. It stops at the first
 * one missing and throws with its resource name, otherwise it returns the binding with all three
 * set.
 */
package ru.nornevan.tursplit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.nornevan.tursplit.R;

public final class NavBoddyMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView navigationBoddyListDi;

  @NonNull
  public final RecyclerView navigationBoddyListKp;

  @NonNull
  public final RecyclerView navigationBoddyListTeam;

  private NavBoddyMainBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView navigationBoddyListDi, @NonNull RecyclerView navigationBoddyListKp,
      @NonNull RecyclerView navigationBoddyListTeam) {
    this.rootView = rootView;
    this.navigationBoddyListDi = navigationBoddyListDi;
    this.navigationBoddyListKp = navigationBoddyListKp;
    this.navigationBoddyListTeam = navigationBoddyListTeam;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavBoddyMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root is neither attached nor given layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavBoddyMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false for attaching, so it returns the layout's own root rather
    // than the parent; addView below does the attaching when asked.
    View root = inflater.inflate(R.layout.nav_boddy_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavBoddyMainBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be named.
    int id;
    // Breaking out leaves id on the list that was not found: if di and kp exist but team does not,
    // the message names R.id.navigation_boddy_list_team.
    missingId: {
      id = R.id.navigation_boddy_list_di;
      RecyclerView navigationBoddyListDi = ViewBindings.findChildViewById(rootView, id);
      if (navigationBoddyListDi == null) {
        break missingId;
      }

      id = R.id.navigation_boddy_list_kp;
      RecyclerView navigationBoddyListKp = ViewBindings.findChildViewById(rootView, id);
      if (navigationBoddyListKp == null) {
        break missingId;
      }

      id = R.id.navigation_boddy_list_team;
      RecyclerView navigationBoddyListTeam = ViewBindings.findChildViewById(rootView, id);
      if (navigationBoddyListTeam == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails this cast with ClassCastException.
      return new NavBoddyMainBinding((FrameLayout) rootView, navigationBoddyListDi,
          navigationBoddyListKp, navigationBoddyListTeam);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
