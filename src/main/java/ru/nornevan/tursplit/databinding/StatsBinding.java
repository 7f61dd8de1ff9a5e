/*
 * Binds the stats layout, a LinearLayout with two TextViews, events and users. inflate builds it
 * and passes it to bind, which finds both children by id, events first, and throws naming the
 * first one it cannot find.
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

public final class StatsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView layoutStatsEvents;

  @NonNull
  public final TextView layoutStatsUsers;

  private StatsBinding(@NonNull LinearLayout rootView, @NonNull TextView layoutStatsEvents,
      @NonNull TextView layoutStatsUsers) {
    this.rootView = rootView;
    this.layoutStatsEvents = layoutStatsEvents;
    this.layoutStatsUsers = layoutStatsUsers;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StatsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater returns the layout root because attaching is not requested of it. addView
    // attaches when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.stats, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatsBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be named.
    int id;
    // A missing events view breaks out at once with id set to R.id.layout_stats_events, so users
    // is not searched.
    missingId: {
      id = R.id.layout_stats_events;
      TextView layoutStatsEvents = ViewBindings.findChildViewById(rootView, id);
      if (layoutStatsEvents == null) {
        break missingId;
      }

      id = R.id.layout_stats_users;
      TextView layoutStatsUsers = ViewBindings.findChildViewById(rootView, id);
      if (layoutStatsUsers == null) {
        break missingId;
      }

      // The root must be a LinearLayout; other types fail the cast.
      return new StatsBinding((LinearLayout) rootView, layoutStatsEvents, layoutStatsUsers);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
