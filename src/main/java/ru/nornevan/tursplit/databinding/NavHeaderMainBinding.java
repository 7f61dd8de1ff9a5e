/*
 * Gathers the header views of the nav_header_main layout: TextViews named addnew, dist, kp and
 * team, a search EditText, a divider of any View type, and the LinearLayout root itself. inflate
 * produces the tree and passes it to bind, which also accepts a tree made elsewhere. bind finds
 * six children one after another by id and breaks out on the first absent one to throw with its
 * resource name. Only when all six exist does it build the binding.
 */
package ru.nornevan.tursplit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.nornevan.tursplit.R;

public final class NavHeaderMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView navigationHeaderAddnew;

  /**
   * Typed as plain View, so any widget with this id satisfies the lookup.
   */
  @NonNull
  public final View navigationHeaderAddnewDivider;

  @NonNull
  public final TextView navigationHeaderDist;

  @NonNull
  public final TextView navigationHeaderKp;

  @NonNull
  public final EditText navigationHeaderSearch;

  @NonNull
  public final TextView navigationHeaderTeam;

  /**
   * Refers to the same object as rootView; bind fills it from the root, not from a search.
   */
  @NonNull
  public final LinearLayout navigationHeaderView;

  private NavHeaderMainBinding(@NonNull LinearLayout rootView,
      @NonNull TextView navigationHeaderAddnew, @NonNull View navigationHeaderAddnewDivider,
      @NonNull TextView navigationHeaderDist, @NonNull TextView navigationHeaderKp,
      @NonNull EditText navigationHeaderSearch, @NonNull TextView navigationHeaderTeam,
      @NonNull LinearLayout navigationHeaderView) {
    this.rootView = rootView;
    this.navigationHeaderAddnew = navigationHeaderAddnew;
    this.navigationHeaderAddnewDivider = navigationHeaderAddnewDivider;
    this.navigationHeaderDist = navigationHeaderDist;
    this.navigationHeaderKp = navigationHeaderKp;
    this.navigationHeaderSearch = navigationHeaderSearch;
    this.navigationHeaderTeam = navigationHeaderTeam;
    this.navigationHeaderView = navigationHeaderView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left out of the inflate call so the returned view is this layout's root, not
    // the parent. addView then attaches it when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.nav_header_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderMainBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be named.
    int id;
    // The six lookups run in field order. A missing search box, say, breaks with id set to
    // R.id.navigation_header_search, and team is never looked up.
    missingId: {
      id = R.id.navigation_header_addnew;
      TextView navigationHeaderAddnew = ViewBindings.findChildViewById(rootView, id);
      if (navigationHeaderAddnew == null) {
        break missingId;
      }

      id = R.id.navigation_header_addnew_divider;
      View navigationHeaderAddnewDivider = ViewBindings.findChildViewById(rootView, id);
      if (navigationHeaderAddnewDivider == null) {
        break missingId;
      }

      id = R.id.navigation_header_dist;
      TextView navigationHeaderDist = ViewBindings.findChildViewById(rootView, id);
      if (navigationHeaderDist == null) {
        break missingId;
      }

      id = R.id.navigation_header_kp;
      TextView navigationHeaderKp = ViewBindings.findChildViewById(rootView, id);
      if (navigationHeaderKp == null) {
        break missingId;
      }

      id = R.id.navigation_header_search;
      EditText navigationHeaderSearch = ViewBindings.findChildViewById(rootView, id);
      if (navigationHeaderSearch == null) {
        break missingId;
      }

      id = R.id.navigation_header_team;
      TextView navigationHeaderTeam = ViewBindings.findChildViewById(rootView, id);
      if (navigationHeaderTeam == null) {
        break missingId;
      }

      // findChildViewById searches only below the root, so the root view is taken directly for
      // this field instead of being looked up.
      LinearLayout navigationHeaderView = (LinearLayout) rootView;

      // Both the root field and navigationHeaderView get the same LinearLayout, and a root of
      // another type fails the cast.
      return new NavHeaderMainBinding((LinearLayout) rootView, navigationHeaderAddnew,
          navigationHeaderAddnewDivider, navigationHeaderDist, navigationHeaderKp,
          navigationHeaderSearch, navigationHeaderTeam, navigationHeaderView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
