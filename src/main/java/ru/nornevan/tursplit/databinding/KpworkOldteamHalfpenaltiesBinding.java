/*
 * Holds the four TextViews of the kpwork_oldteam_halfpenalties layout in final fields, so callers
 * reach them without repeated lookups. Both inflate overloads build the view tree and then hand it
 * to bind, which is also the entry point for a tree inflated elsewhere. bind searches for each
 * required child in a fixed order. It either returns a finished binding or throws naming the first
 * child it could not find. getRoot returns the LinearLayout root for adding to the screen.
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

public final class KpworkOldteamHalfpenaltiesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView kpworkOldteamHalfpenaltiesAdd;

  @NonNull
  public final TextView kpworkOldteamHalfpenaltiesCoun;

  @NonNull
  public final TextView kpworkOldteamHalfpenaltiesDel;

  @NonNull
  public final TextView kpworkOldteamHalfpenaltiesName;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private KpworkOldteamHalfpenaltiesBinding(@NonNull LinearLayout rootView,
      @NonNull TextView kpworkOldteamHalfpenaltiesAdd,
      @NonNull TextView kpworkOldteamHalfpenaltiesCoun,
      @NonNull TextView kpworkOldteamHalfpenaltiesDel,
      @NonNull TextView kpworkOldteamHalfpenaltiesName) {
    this.rootView = rootView;
    this.kpworkOldteamHalfpenaltiesAdd = kpworkOldteamHalfpenaltiesAdd;
    this.kpworkOldteamHalfpenaltiesCoun = kpworkOldteamHalfpenaltiesCoun;
    this.kpworkOldteamHalfpenaltiesDel = kpworkOldteamHalfpenaltiesDel;
    this.kpworkOldteamHalfpenaltiesName = kpworkOldteamHalfpenaltiesName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KpworkOldteamHalfpenaltiesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KpworkOldteamHalfpenaltiesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed on: parent only supplies layout params here, and the view is
    // added by hand below, so a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.kpwork_oldteam_halfpenalties, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KpworkOldteamHalfpenaltiesBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be named.
    int id;
    // A null lookup breaks out of this block, skipping the return. For example, with coun absent,
    // id still holds R.id.kpwork_oldteam_halfpenalties_coun at the break, so that name is reported
    // and del and name are never searched.
    missingId: {
      id = R.id.kpwork_oldteam_halfpenalties_add;
      TextView kpworkOldteamHalfpenaltiesAdd = ViewBindings.findChildViewById(rootView, id);
      if (kpworkOldteamHalfpenaltiesAdd == null) {
        break missingId;
      }

      id = R.id.kpwork_oldteam_halfpenalties_coun;
      TextView kpworkOldteamHalfpenaltiesCoun = ViewBindings.findChildViewById(rootView, id);
      if (kpworkOldteamHalfpenaltiesCoun == null) {
        break missingId;
      }

      id = R.id.kpwork_oldteam_halfpenalties_del;
      TextView kpworkOldteamHalfpenaltiesDel = ViewBindings.findChildViewById(rootView, id);
      if (kpworkOldteamHalfpenaltiesDel == null) {
        break missingId;
      }

      id = R.id.kpwork_oldteam_halfpenalties_name;
      TextView kpworkOldteamHalfpenaltiesName = ViewBindings.findChildViewById(rootView, id);
      if (kpworkOldteamHalfpenaltiesName == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout, otherwise this cast throws ClassCastException even
      // though all four children were found.
      return new KpworkOldteamHalfpenaltiesBinding((LinearLayout) rootView,
          kpworkOldteamHalfpenaltiesAdd, kpworkOldteamHalfpenaltiesCoun,
          kpworkOldteamHalfpenaltiesDel, kpworkOldteamHalfpenaltiesName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
