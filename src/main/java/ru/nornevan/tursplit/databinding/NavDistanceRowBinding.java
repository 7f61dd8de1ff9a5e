/*
 * Binds one row of the nav_distance_row layout: a RelativeLayout root holding an edit image, a
 * name text and a sign image. inflate creates the row and hands it to bind, which can also wrap a
 * row inflated elsewhere. bind checks the three children in the order edit, name, sign and throws
 * on the first one absent. Otherwise it stores them in final fields reached through this object.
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

public final class NavDistanceRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView navDistanceRowEdit;

  @NonNull
  public final TextView navDistanceRowName;

  @NonNull
  public final ImageView navDistanceRowSign;

  private NavDistanceRowBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView navDistanceRowEdit, @NonNull TextView navDistanceRowName,
      @NonNull ImageView navDistanceRowSign) {
    this.rootView = rootView;
    this.navDistanceRowEdit = navDistanceRowEdit;
    this.navDistanceRowName = navDistanceRowName;
    this.navDistanceRowSign = navDistanceRowSign;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavDistanceRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavDistanceRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the inflater return the row's own root, which bind
    // needs; the optional attach is done afterwards.
    View root = inflater.inflate(R.layout.nav_distance_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavDistanceRowBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be named.
    int id;
    // Each step sets id before its search, so a break leaves it on the view that failed. A missing
    // sign, for example, reports R.id.nav_distance_row_sign after edit and name were found.
    missingId: {
      id = R.id.nav_distance_row_edit;
      ImageView navDistanceRowEdit = ViewBindings.findChildViewById(rootView, id);
      if (navDistanceRowEdit == null) {
        break missingId;
      }

      id = R.id.nav_distance_row_name;
      TextView navDistanceRowName = ViewBindings.findChildViewById(rootView, id);
      if (navDistanceRowName == null) {
        break missingId;
      }

      id = R.id.nav_distance_row_sign;
      ImageView navDistanceRowSign = ViewBindings.findChildViewById(rootView, id);
      if (navDistanceRowSign == null) {
        break missingId;
      }

      // The root must be a RelativeLayout or this cast throws.
      return new NavDistanceRowBinding((RelativeLayout) rootView, navDistanceRowEdit,
          navDistanceRowName, navDistanceRowSign);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
