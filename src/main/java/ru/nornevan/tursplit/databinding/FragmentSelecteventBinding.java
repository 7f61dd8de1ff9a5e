/*
 * Gives typed access to the views of the fragment_selectevent layout, whose root must be a
 * RelativeLayout. inflate builds the tree and hands the root to bind. bind finds the five required
 * children by id in order, then either returns a fully populated binding or throws, naming the
 * first view it could not find.
 */
package ru.nornevan.tursplit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.nornevan.tursplit.R;

@SuppressWarnings("unused,RedundantSuppression")
public final class FragmentSelecteventBinding implements ViewBinding {
  /**
   * Root returned by getRoot. bind casts the given view to RelativeLayout, so a layout with
   * another root type fails with ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton eventListboxAdd;

  @NonNull
  public final RecyclerView eventListboxListview;

  @NonNull
  public final TextView eventListboxPerekAll;

  @NonNull
  public final LinearLayout eventListboxPerekLayout;

  @NonNull
  public final TextView eventListboxPerekRecent;

  private FragmentSelecteventBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton eventListboxAdd,
      @NonNull RecyclerView eventListboxListview, @NonNull TextView eventListboxPerekAll,
      @NonNull LinearLayout eventListboxPerekLayout, @NonNull TextView eventListboxPerekRecent) {
    this.rootView = rootView;
    this.eventListboxAdd = eventListboxAdd;
    this.eventListboxListview = eventListboxListview;
    this.eventListboxPerekAll = eventListboxPerekAll;
    this.eventListboxPerekLayout = eventListboxPerekLayout;
    this.eventListboxPerekRecent = eventListboxPerekRecent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelecteventBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root has no parent LayoutParams until the caller adds it
    // to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSelecteventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching; parent only shapes the root's LayoutParams.
    // Attaching happens through the explicit addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_selectevent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelecteventBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before every lookup so that, after a break on null, it identifies the missing
    // view. For instance, if event_listbox_perek_all is absent, the two later views are not
    // searched and the message names event_listbox_perek_all.
    missingId: {
      id = R.id.event_listbox_add;
      FloatingActionButton eventListboxAdd = ViewBindings.findChildViewById(rootView, id);
      if (eventListboxAdd == null) {
        break missingId;
      }

      id = R.id.event_listbox_listview;
      RecyclerView eventListboxListview = ViewBindings.findChildViewById(rootView, id);
      if (eventListboxListview == null) {
        break missingId;
      }

      id = R.id.event_listbox_perek_all;
      TextView eventListboxPerekAll = ViewBindings.findChildViewById(rootView, id);
      if (eventListboxPerekAll == null) {
        break missingId;
      }

      id = R.id.event_listbox_perek_layout;
      LinearLayout eventListboxPerekLayout = ViewBindings.findChildViewById(rootView, id);
      if (eventListboxPerekLayout == null) {
        break missingId;
      }

      id = R.id.event_listbox_perek_recent;
      TextView eventListboxPerekRecent = ViewBindings.findChildViewById(rootView, id);
      if (eventListboxPerekRecent == null) {
        break missingId;
      }

      return new FragmentSelecteventBinding((RelativeLayout) rootView, eventListboxAdd,
          eventListboxListview, eventListboxPerekAll, eventListboxPerekLayout,
          eventListboxPerekRecent);
    }
    // Only reached through break. The numeric id becomes its full resource name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
