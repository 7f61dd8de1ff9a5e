/*
 * Binds the fragment_distance_header_kp layout, a RelativeLayout holding one TextView, so a caller
 * gets daHeaderKpName without a lookup of its own.
 */
package ru.nornevan.tursplit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.nornevan.tursplit.R;

public final class FragmentDistanceHeaderKpBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView daHeaderKpName;

  private FragmentDistanceHeaderKpBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView daHeaderKpName) {
    this.rootView = rootView;
    this.daHeaderKpName = daHeaderKpName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDistanceHeaderKpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDistanceHeaderKpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_distance_header_kp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDistanceHeaderKpBinding bind(@NonNull View rootView) {
    // With only one required view there is nothing to break out of, so the missing case throws
    // directly instead of using a labelled block.
    int id = R.id.da_header_kp_name;
    TextView daHeaderKpName = ViewBindings.findChildViewById(rootView, id);
    if (daHeaderKpName == null) {
      // The message carries the full resource name of the id, so the exception names the view even
      // without the layout file at hand; bind does not catch it.
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    // The root cast runs after the lookup, so a root that is not a RelativeLayout gives
    // ClassCastException only when the TextView was found.
    return new FragmentDistanceHeaderKpBinding((RelativeLayout) rootView, daHeaderKpName);
  }
}
