/*
 * Binds a nav_kp_row row, a RelativeLayout root with an edit ImageView, a name TextView and a sign
 * ImageView. inflate builds the row and always returns through bind, and bind may also wrap a row
 * built elsewhere. It searches the three children in order and returns the binding only if all
 * three are present. Otherwise it throws naming the first one missing.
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

public final class NavKpRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView navKpRowEdit;

  @NonNull
  public final TextView navKpRowName;

  @NonNull
  public final ImageView navKpRowSign;

  private NavKpRowBinding(@NonNull RelativeLayout rootView, @NonNull ImageView navKpRowEdit,
      @NonNull TextView navKpRowName, @NonNull ImageView navKpRowSign) {
    this.rootView = rootView;
    this.navKpRowEdit = navKpRowEdit;
    this.navKpRowName = navKpRowName;
    this.navKpRowSign = navKpRowSign;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavKpRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavKpRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false keeps the returned view as the row root for bind. When attachToParent is true
    // the row is added afterwards, and a null parent then fails.
    View root = inflater.inflate(R.layout.nav_kp_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavKpRowBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be named.
    int id;
    // If only name is missing, id is R.id.nav_kp_row_name when this block is left: edit has been
    // found and sign is not searched.
    missingId: {
      id = R.id.nav_kp_row_edit;
      ImageView navKpRowEdit = ViewBindings.findChildViewById(rootView, id);
      if (navKpRowEdit == null) {
        break missingId;
      }

      id = R.id.nav_kp_row_name;
      TextView navKpRowName = ViewBindings.findChildViewById(rootView, id);
      if (navKpRowName == null) {
        break missingId;
      }

      id = R.id.nav_kp_row_sign;
      ImageView navKpRowSign = ViewBindings.findChildViewById(rootView, id);
      if (navKpRowSign == null) {
        break missingId;
      }

      // Casting requires a RelativeLayout root.
      return new NavKpRowBinding((RelativeLayout) rootView, navKpRowEdit, navKpRowName, navKpRowSign);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
