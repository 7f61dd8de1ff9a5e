/*
 * Binds a penalties_row layout, a LinearLayout root with three TextViews: name, num and val.
 * inflate creates the row and always hands it to bind, which can also take an existing row. bind
 * finds the three in that order and throws with the resource name of the first one absent.
 * Otherwise it returns a binding with all fields set.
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

public final class PenaltiesRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView penaltiesRowName;

  @NonNull
  public final TextView penaltiesRowNum;

  @NonNull
  public final TextView penaltiesRowVal;

  private PenaltiesRowBinding(@NonNull LinearLayout rootView, @NonNull TextView penaltiesRowName,
      @NonNull TextView penaltiesRowNum, @NonNull TextView penaltiesRowVal) {
    this.rootView = rootView;
    this.penaltiesRowName = penaltiesRowName;
    this.penaltiesRowNum = penaltiesRowNum;
    this.penaltiesRowVal = penaltiesRowVal;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PenaltiesRowBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the row is created detached, and its root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PenaltiesRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind gets the row root; addView attaches it afterwards when
    // requested.
    View root = inflater.inflate(R.layout.penalties_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PenaltiesRowBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be named.
    int id;
    // With name and num present but val missing, the block is left with id equal to
    // R.id.penalties_row_val, which the message names.
    missingId: {
      id = R.id.penalties_row_name;
      TextView penaltiesRowName = ViewBindings.findChildViewById(rootView, id);
      if (penaltiesRowName == null) {
        break missingId;
      }

      id = R.id.penalties_row_num;
      TextView penaltiesRowNum = ViewBindings.findChildViewById(rootView, id);
      if (penaltiesRowNum == null) {
        break missingId;
      }

      id = R.id.penalties_row_val;
      TextView penaltiesRowVal = ViewBindings.findChildViewById(rootView, id);
      if (penaltiesRowVal == null) {
        break missingId;
      }

      // The row root must be a LinearLayout for this cast.
      return new PenaltiesRowBinding((LinearLayout) rootView, penaltiesRowName, penaltiesRowNum,
          penaltiesRowVal);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
