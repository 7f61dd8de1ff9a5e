/*
 * Binds the nav_bottom_main layout, a LinearLayout root with one required TextView,
 * navigationBottomAnotherevent. inflate creates the views and always finishes through bind, which
 * finds that single child or throws.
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

public final class NavBottomMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView navigationBottomAnotherevent;

  private NavBottomMainBinding(@NonNull LinearLayout rootView,
      @NonNull TextView navigationBottomAnotherevent) {
    this.rootView = rootView;
    this.navigationBottomAnotherevent = navigationBottomAnotherevent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavBottomMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavBottomMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params. Attaching happens through addView, which throws if
    // attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.nav_bottom_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavBottomMainBinding bind(@NonNull View rootView) {
    // With one required view there is no labelled block: a null result throws at once, naming this
    // id.
    int id = R.id.navigation_bottom_anotherevent;
    TextView navigationBottomAnotherevent = ViewBindings.findChildViewById(rootView, id);
    if (navigationBottomAnotherevent == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root is cast, so a root of any type other than LinearLayout raises ClassCastException.
    return new NavBottomMainBinding((LinearLayout) rootView, navigationBottomAnotherevent);
  }
}
