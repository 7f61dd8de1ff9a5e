/*
 * Wraps the xchronometer layout, a RelativeLayout root with three Chronometers and seven
 * TextViews. Both inflate overloads pass the inflated root to bind, which looks up all ten
 * children by id in a fixed order and constructs the binding only if every lookup finds a view.
 * The first missing id stops the lookups and is reported in a NullPointerException. Afterwards the
 * binding only hands out the captured views through its public final fields and getRoot.
 */
package ru.nornevan.tursplit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.nornevan.tursplit.R;

public final class XchronometerBinding implements ViewBinding {
  /**
   * Declared RelativeLayout, unlike the LinearLayout roots of the row bindings, so getRoot returns
   * RelativeLayout here.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Chronometer xchronometerChrono;

  @NonNull
  public final Chronometer xchronometerChronoOtstov;

  @NonNull
  public final TextView xchronometerChronoText;

  @NonNull
  public final TextView xchronometerChronoTextOtstov;

  @NonNull
  public final Chronometer xchronometerChronometrOts;

  @NonNull
  public final TextView xchronometerFinistext;

  @NonNull
  public final TextView xchronometerPenaltycount;

  @NonNull
  public final TextView xchronometerPenaltyseconds;

  @NonNull
  public final TextView xchronometerSplitText;

  @NonNull
  public final TextView xchronometerStartText;

  /**
   * Several parameters share the type TextView or Chronometer, so the argument order in bind's
   * final call must match this parameter order exactly; a swapped pair would still compile and
   * bind the wrong views.
   */
  private XchronometerBinding(@NonNull RelativeLayout rootView,
      @NonNull Chronometer xchronometerChrono, @NonNull Chronometer xchronometerChronoOtstov,
      @NonNull TextView xchronometerChronoText, @NonNull TextView xchronometerChronoTextOtstov,
      @NonNull Chronometer xchronometerChronometrOts, @NonNull TextView xchronometerFinistext,
      @NonNull TextView xchronometerPenaltycount, @NonNull TextView xchronometerPenaltyseconds,
      @NonNull TextView xchronometerSplitText, @NonNull TextView xchronometerStartText) {
    this.rootView = rootView;
    this.xchronometerChrono = xchronometerChrono;
    this.xchronometerChronoOtstov = xchronometerChronoOtstov;
    this.xchronometerChronoText = xchronometerChronoText;
    this.xchronometerChronoTextOtstov = xchronometerChronoTextOtstov;
    this.xchronometerChronometrOts = xchronometerChronometrOts;
    this.xchronometerFinistext = xchronometerFinistext;
    this.xchronometerPenaltycount = xchronometerPenaltycount;
    this.xchronometerPenaltyseconds = xchronometerPenaltyseconds;
    this.xchronometerSplitText = xchronometerSplitText;
    this.xchronometerStartText = xchronometerStartText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static XchronometerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's XML layout params are not applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static XchronometerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false even when a parent is given, so the call returns the RelativeLayout root
    // itself rather than the parent, and bind can cast it.
    View root = inflater.inflate(R.layout.xchronometer, parent, false);
    // Needs a non-null parent whenever attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static XchronometerBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one ends the lookup with an error.
    int id;
    // The ten lookups run in field-declaration order; e.g. if penaltycount and start_text are both
    // absent, the error names xchronometer_penaltycount, the seventh lookup, and the last three
    // never run.
    missingId: {
      id = R.id.xchronometer_chrono;
      Chronometer xchronometerChrono = ViewBindings.findChildViewById(rootView, id);
      if (xchronometerChrono == null) {
        break missingId;
      }

      id = R.id.xchronometer_chrono_otstov;
      Chronometer xchronometerChronoOtstov = ViewBindings.findChildViewById(rootView, id);
      if (xchronometerChronoOtstov == null) {
        break missingId;
      }

      id = R.id.xchronometer_chronoText;
      TextView xchronometerChronoText = ViewBindings.findChildViewById(rootView, id);
      if (xchronometerChronoText == null) {
        break missingId;
      }

      id = R.id.xchronometer_chronoText_otstov;
      TextView xchronometerChronoTextOtstov = ViewBindings.findChildViewById(rootView, id);
      if (xchronometerChronoTextOtstov == null) {
        break missingId;
      }

      id = R.id.xchronometer_chronometr_ots;
      Chronometer xchronometerChronometrOts = ViewBindings.findChildViewById(rootView, id);
      if (xchronometerChronometrOts == null) {
        break missingId;
      }

      id = R.id.xchronometer_finistext;
      TextView xchronometerFinistext = ViewBindings.findChildViewById(rootView, id);
      if (xchronometerFinistext == null) {
        break missingId;
      }

      id = R.id.xchronometer_penaltycount;
      TextView xchronometerPenaltycount = ViewBindings.findChildViewById(rootView, id);
      if (xchronometerPenaltycount == null) {
        break missingId;
      }

      id = R.id.xchronometer_penaltyseconds;
      TextView xchronometerPenaltyseconds = ViewBindings.findChildViewById(rootView, id);
      if (xchronometerPenaltyseconds == null) {
        break missingId;
      }

      id = R.id.xchronometer_split_text;
      TextView xchronometerSplitText = ViewBindings.findChildViewById(rootView, id);
      if (xchronometerSplitText == null) {
        break missingId;
      }

      id = R.id.xchronometer_start_text;
      TextView xchronometerStartText = ViewBindings.findChildViewById(rootView, id);
      if (xchronometerStartText == null) {
        break missingId;
      }

      // All ten children are non-null here; the cast throws ClassCastException if the layout root
      // is not a RelativeLayout.
      return new XchronometerBinding((RelativeLayout) rootView, xchronometerChrono,
          xchronometerChronoOtstov, xchronometerChronoText, xchronometerChronoTextOtstov,
          xchronometerChronometrOts, xchronometerFinistext, xchronometerPenaltycount,
          xchronometerPenaltyseconds, xchronometerSplitText, xchronometerStartText);
    }
    // Reached only through a break, with id holding the id whose lookup returned null;
    // getResourceName converts it to its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
