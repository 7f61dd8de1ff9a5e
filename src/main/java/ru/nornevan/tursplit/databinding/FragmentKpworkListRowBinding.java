/*
 * Holds typed references to the views of one fragment_kpwork_list_row layout: a LinearLayout root
 * with four buttons, five text views, two plain views and an xChronometer. inflate creates the
 * tree and passes its root to bind. bind finds every required child by id and only then calls the
 * private constructor, so a binding never has a missing field. Each bind call returns a new
 * instance whose fields point into exactly the one tree it was given.
 */
package ru.nornevan.tursplit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.nornevan.tursplit.R;
import ru.nornevan.tursplit.xChronometer;

@SuppressWarnings("unused,RedundantSuppression")
public final class FragmentKpworkListRowBinding implements ViewBinding {
  /**
   * Root of the row, returned by getRoot. bind casts the passed view to LinearLayout, so a root of
   * another type throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button kpworkRowButtonFinish;

  @NonNull
  public final Button kpworkRowButtonPenalty;

  @NonNull
  public final Button kpworkRowButtonSplit;

  @NonNull
  public final Button kpworkRowButtonStart;

  @NonNull
  public final TextView kpworkRowFio;

  @NonNull
  public final View kpworkRowFiodiv;

  @NonNull
  public final TextView kpworkRowLap;

  @NonNull
  public final TextView kpworkRowLine;

  @NonNull
  public final View kpworkRowLinediv;

  @NonNull
  public final TextView kpworkRowNum;

  @NonNull
  public final TextView kpworkRowOts;

  /**
   * Typed as the app's own xChronometer class, so the layout element with this id must be that
   * class or a subclass for the assignment in bind to succeed.
   */
  @NonNull
  public final xChronometer kpworkRowXchrono;

  private FragmentKpworkListRowBinding(@NonNull LinearLayout rootView,
      @NonNull Button kpworkRowButtonFinish, @NonNull Button kpworkRowButtonPenalty,
      @NonNull Button kpworkRowButtonSplit, @NonNull Button kpworkRowButtonStart,
      @NonNull TextView kpworkRowFio, @NonNull View kpworkRowFiodiv, @NonNull TextView kpworkRowLap,
      @NonNull TextView kpworkRowLine, @NonNull View kpworkRowLinediv, @NonNull TextView kpworkRowNum,
      @NonNull TextView kpworkRowOts, @NonNull xChronometer kpworkRowXchrono) {
    this.rootView = rootView;
    this.kpworkRowButtonFinish = kpworkRowButtonFinish;
    this.kpworkRowButtonPenalty = kpworkRowButtonPenalty;
    this.kpworkRowButtonSplit = kpworkRowButtonSplit;
    this.kpworkRowButtonStart = kpworkRowButtonStart;
    this.kpworkRowFio = kpworkRowFio;
    this.kpworkRowFiodiv = kpworkRowFiodiv;
    this.kpworkRowLap = kpworkRowLap;
    this.kpworkRowLine = kpworkRowLine;
    this.kpworkRowLinediv = kpworkRowLinediv;
    this.kpworkRowNum = kpworkRowNum;
    this.kpworkRowOts = kpworkRowOts;
    this.kpworkRowXchrono = kpworkRowXchrono;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentKpworkListRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent and no attaching, so the root gets no parent
    // LayoutParams until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentKpworkListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when attaching, so parent is used only for LayoutParams and
    // the returned view is the row root itself.
    View root = inflater.inflate(R.layout.fragment_kpwork_list_row, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentKpworkListRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order and stop at the first null. id is set before each lookup, so
    // after the break it holds the missing view's id. For example, if kpwork_row_ots is the first
    // absent view, id equals R.id.kpwork_row_ots, kpwork_row_xchrono is never searched, and the
    // message names kpwork_row_ots.
    missingId: {
      id = R.id.kpwork_row_button_finish;
      Button kpworkRowButtonFinish = ViewBindings.findChildViewById(rootView, id);
      if (kpworkRowButtonFinish == null) {
        break missingId;
      }

      id = R.id.kpwork_row_button_penalty;
      Button kpworkRowButtonPenalty = ViewBindings.findChildViewById(rootView, id);
      if (kpworkRowButtonPenalty == null) {
        break missingId;
      }

      id = R.id.kpwork_row_button_split;
      Button kpworkRowButtonSplit = ViewBindings.findChildViewById(rootView, id);
      if (kpworkRowButtonSplit == null) {
        break missingId;
      }

      id = R.id.kpwork_row_button_start;
      Button kpworkRowButtonStart = ViewBindings.findChildViewById(rootView, id);
      if (kpworkRowButtonStart == null) {
        break missingId;
      }

      id = R.id.kpwork_row_fio;
      TextView kpworkRowFio = ViewBindings.findChildViewById(rootView, id);
      if (kpworkRowFio == null) {
        break missingId;
      }

      id = R.id.kpwork_row_fiodiv;
      View kpworkRowFiodiv = ViewBindings.findChildViewById(rootView, id);
      if (kpworkRowFiodiv == null) {
        break missingId;
      }

      id = R.id.kpwork_row_lap;
      TextView kpworkRowLap = ViewBindings.findChildViewById(rootView, id);
      if (kpworkRowLap == null) {
        break missingId;
      }

      id = R.id.kpwork_row_line;
      TextView kpworkRowLine = ViewBindings.findChildViewById(rootView, id);
      if (kpworkRowLine == null) {
        break missingId;
      }

      id = R.id.kpwork_row_linediv;
      View kpworkRowLinediv = ViewBindings.findChildViewById(rootView, id);
      if (kpworkRowLinediv == null) {
        break missingId;
      }

      id = R.id.kpwork_row_num;
      TextView kpworkRowNum = ViewBindings.findChildViewById(rootView, id);
      if (kpworkRowNum == null) {
        break missingId;
      }

      id = R.id.kpwork_row_ots;
      TextView kpworkRowOts = ViewBindings.findChildViewById(rootView, id);
      if (kpworkRowOts == null) {
        break missingId;
      }

      id = R.id.kpwork_row_xchrono;
      xChronometer kpworkRowXchrono = ViewBindings.findChildViewById(rootView, id);
      if (kpworkRowXchrono == null) {
        break missingId;
      }

      return new FragmentKpworkListRowBinding((LinearLayout) rootView, kpworkRowButtonFinish,
          kpworkRowButtonPenalty, kpworkRowButtonSplit, kpworkRowButtonStart, kpworkRowFio,
          kpworkRowFiodiv, kpworkRowLap, kpworkRowLine, kpworkRowLinediv, kpworkRowNum, kpworkRowOts,
          kpworkRowXchrono);
    }
    // Reached only by break. Turns the numeric id into its full resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
