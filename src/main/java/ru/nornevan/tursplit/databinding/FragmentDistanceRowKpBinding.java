/*
 * Binds the fragment_distance_row_kp layout, a RelativeLayout root around a single xChronometer,
 * so callers get that view typed without a lookup of their own.
 */
package ru.nornevan.tursplit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.nornevan.tursplit.R;
import ru.nornevan.tursplit.xChronometer;

public final class FragmentDistanceRowKpBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as xChronometer, the class imported from the app's main package, rather than as a
   * framework widget.
   */
  @NonNull
  public final xChronometer fragmentDistanceRowKpChrono;

  private FragmentDistanceRowKpBinding(@NonNull RelativeLayout rootView,
      @NonNull xChronometer fragmentDistanceRowKpChrono) {
    this.rootView = rootView;
    this.fragmentDistanceRowKpChrono = fragmentDistanceRowKpChrono;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDistanceRowKpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDistanceRowKpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_distance_row_kp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDistanceRowKpBinding bind(@NonNull View rootView) {
    int id = R.id.fragment_distance_row_kp_chrono;
    // The generic lookup result is cast to xChronometer, so a view of any other class under this
    // id fails with ClassCastException rather than the missing-view message.
    xChronometer fragmentDistanceRowKpChrono = ViewBindings.findChildViewById(rootView, id);
    if (fragmentDistanceRowKpChrono == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    // Constructed only after the null check has passed, with the root cast to RelativeLayout.
    return new FragmentDistanceRowKpBinding((RelativeLayout) rootView, fragmentDistanceRowKpChrono);
  }
}
