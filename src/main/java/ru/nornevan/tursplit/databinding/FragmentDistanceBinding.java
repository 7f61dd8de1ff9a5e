/*
 * Binds the fragment_distance layout, whose root is a SwipeRefreshLayout, to typed fields for a
 * header and a RecyclerView list. inflate creates the tree and passes it to bind. bind checks each
 * required child and throws with the first missing id; otherwise it builds the binding through the
 * private constructor.
 */
package ru.nornevan.tursplit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.nornevan.tursplit.R;

public final class FragmentDistanceBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  /**
   * Refers to the same object as rootView, since bind fills both from the root; this one is
   * public, while rootView is reached only through getRoot.
   */
  @NonNull
  public final SwipeRefreshLayout diSwipeRefreshLayout;

  @NonNull
  public final LinearLayout fragmentDistanceHeaderKplist;

  @NonNull
  public final TextView fragmentDistanceHeaderTeamnum;

  @NonNull
  public final RecyclerView fragmentDistanceList;

  private FragmentDistanceBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull SwipeRefreshLayout diSwipeRefreshLayout,
      @NonNull LinearLayout fragmentDistanceHeaderKplist,
      @NonNull TextView fragmentDistanceHeaderTeamnum,
      @NonNull RecyclerView fragmentDistanceList) {
    this.rootView = rootView;
    this.diSwipeRefreshLayout = diSwipeRefreshLayout;
    this.fragmentDistanceHeaderKplist = fragmentDistanceHeaderKplist;
    this.fragmentDistanceHeaderTeamnum = fragmentDistanceHeaderTeamnum;
    this.fragmentDistanceList = fragmentDistanceList;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDistanceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDistanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_distance, parent, false);
    // True with a null parent throws at addView, so callers must pass a parent whenever they ask
    // to attach.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDistanceBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // Taken from the root by a cast, not by a lookup, so it can never trigger the missing-id
      // path; a root that is not a SwipeRefreshLayout fails here with ClassCastException before
      // any child is checked.
      SwipeRefreshLayout diSwipeRefreshLayout = (SwipeRefreshLayout) rootView;

      id = R.id.fragment_distance_header_kplist;
      LinearLayout fragmentDistanceHeaderKplist = ViewBindings.findChildViewById(rootView, id);
      if (fragmentDistanceHeaderKplist == null) {
        break missingId;
      }

      id = R.id.fragment_distance_header_teamnum;
      TextView fragmentDistanceHeaderTeamnum = ViewBindings.findChildViewById(rootView, id);
      if (fragmentDistanceHeaderTeamnum == null) {
        break missingId;
      }

      id = R.id.fragment_distance_list;
      RecyclerView fragmentDistanceList = ViewBindings.findChildViewById(rootView, id);
      if (fragmentDistanceList == null) {
        break missingId;
      }

      // The root is cast again for the rootView parameter, so both fields end up holding one
      // instance.
      return new FragmentDistanceBinding((SwipeRefreshLayout) rootView, diSwipeRefreshLayout,
          fragmentDistanceHeaderKplist, fragmentDistanceHeaderTeamnum, fragmentDistanceList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
