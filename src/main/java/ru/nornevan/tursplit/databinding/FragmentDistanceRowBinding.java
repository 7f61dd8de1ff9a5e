/*
 * Binds the fragment_distance_row layout, a LinearLayout root with an inner LinearLayout
 * daRowKplist and a TextView daRowTeamnum, through the same inflate-then-bind path as the other
 * bindings here.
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

public final class FragmentDistanceRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as LinearLayout rather than a single widget, so callers can add or remove child views
   * inside it; the binding itself adds no children.
   */
  @NonNull
  public final LinearLayout daRowKplist;

  @NonNull
  public final TextView daRowTeamnum;

  private FragmentDistanceRowBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout daRowKplist, @NonNull TextView daRowTeamnum) {
    this.rootView = rootView;
    this.daRowKplist = daRowKplist;
    this.daRowTeamnum = daRowTeamnum;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDistanceRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDistanceRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_distance_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDistanceRowBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error message.
    int id;
    // Lookups go kplist first, then teamnum, so if both are missing the exception names
    // da_row_kplist only.
    missingId: {
      id = R.id.da_row_kplist;
      LinearLayout daRowKplist = ViewBindings.findChildViewById(rootView, id);
      if (daRowKplist == null) {
        break missingId;
      }

      id = R.id.da_row_teamnum;
      TextView daRowTeamnum = ViewBindings.findChildViewById(rootView, id);
      if (daRowTeamnum == null) {
        break missingId;
      }

      // Reached only when both lookups returned non-null. The root cast to LinearLayout comes
      // after them, so a wrong root type is reported only once both children were found.
      return new FragmentDistanceRowBinding((LinearLayout) rootView, daRowKplist, daRowTeamnum);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
