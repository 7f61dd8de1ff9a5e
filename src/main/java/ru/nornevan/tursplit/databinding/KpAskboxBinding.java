/*
 * Binds the views of the kp_askbox layout, a LinearLayout holding text views, check boxes and edit
 * fields, to typed final fields. Both inflate overloads end in bind. bind resolves nine children
 * by id in a fixed order and constructs the binding only when all were found; otherwise it throws
 * with the name of the first missing id. The private constructor only stores the references, so
 * every public field is non-null once a binding exists.
 */
package ru.nornevan.tursplit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.nornevan.tursplit.R;

@SuppressWarnings("unused,RedundantSuppression")
public final class KpAskboxBinding implements ViewBinding {
  /**
   * Root of the tree, exposed through getRoot. The cast in bind requires it to be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView promptskpBselectjudje;

  @NonNull
  public final TextView promptskpBselectpenalt;

  @NonNull
  public final CheckBox promptskpIsdlch;

  @NonNull
  public final EditText promptskpKv;

  @NonNull
  public final EditText promptskpLaps;

  @NonNull
  public final EditText promptskpLines;

  @NonNull
  public final EditText promptskpName;

  @NonNull
  public final CheckBox promptskpNofinish;

  @NonNull
  public final TextView promptskpZas;

  private KpAskboxBinding(@NonNull LinearLayout rootView,
      @NonNull TextView promptskpBselectjudje, @NonNull TextView promptskpBselectpenalt,
      @NonNull CheckBox promptskpIsdlch, @NonNull EditText promptskpKv,
      @NonNull EditText promptskpLaps, @NonNull EditText promptskpLines,
      @NonNull EditText promptskpName, @NonNull CheckBox promptskpNofinish,
      @NonNull TextView promptskpZas) {
    this.rootView = rootView;
    this.promptskpBselectjudje = promptskpBselectjudje;
    this.promptskpBselectpenalt = promptskpBselectpenalt;
    this.promptskpIsdlch = promptskpIsdlch;
    this.promptskpKv = promptskpKv;
    this.promptskpLaps = promptskpLaps;
    this.promptskpLines = promptskpLines;
    this.promptskpName = promptskpName;
    this.promptskpNofinish = promptskpNofinish;
    this.promptskpZas = promptskpZas;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KpAskboxBinding inflate(@NonNull LayoutInflater inflater) {
    // Neither a parent nor attaching, so layout_ attributes of the root get no LayoutParams until
    // the view is placed in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KpAskboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the inflater returns the root itself. When attachToParent is
    // true, the addView below does the attaching, and parent must then be non-null.
    View root = inflater.inflate(R.layout.kp_askbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KpAskboxBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step records the id before the lookup, so a break leaves id pointing at the missing
    // view. With promptskp_laps absent, for example, lookups stop there, promptskp_lines and the
    // later views are skipped, and the exception names promptskp_laps.
    missingId: {
      id = R.id.promptskp_bselectjudje;
      TextView promptskpBselectjudje = ViewBindings.findChildViewById(rootView, id);
      if (promptskpBselectjudje == null) {
        break missingId;
      }

      id = R.id.promptskp_bselectpenalt;
      TextView promptskpBselectpenalt = ViewBindings.findChildViewById(rootView, id);
      if (promptskpBselectpenalt == null) {
        break missingId;
      }

      id = R.id.promptskp_isdlch;
      // The assignment casts the found view to CheckBox. A layout element of another type under
      // this id throws ClassCastException rather than reaching the missing-view path.
      CheckBox promptskpIsdlch = ViewBindings.findChildViewById(rootView, id);
      if (promptskpIsdlch == null) {
        break missingId;
      }

      id = R.id.promptskp_kv;
      EditText promptskpKv = ViewBindings.findChildViewById(rootView, id);
      if (promptskpKv == null) {
        break missingId;
      }

      id = R.id.promptskp_laps;
      EditText promptskpLaps = ViewBindings.findChildViewById(rootView, id);
      if (promptskpLaps == null) {
        break missingId;
      }

      id = R.id.promptskp_lines;
      EditText promptskpLines = ViewBindings.findChildViewById(rootView, id);
      if (promptskpLines == null) {
        break missingId;
      }

      id = R.id.promptskp_name;
      EditText promptskpName = ViewBindings.findChildViewById(rootView, id);
      if (promptskpName == null) {
        break missingId;
      }

      id = R.id.promptskp_nofinish;
      CheckBox promptskpNofinish = ViewBindings.findChildViewById(rootView, id);
      if (promptskpNofinish == null) {
        break missingId;
      }

      id = R.id.promptskp_zas;
      TextView promptskpZas = ViewBindings.findChildViewById(rootView, id);
      if (promptskpZas == null) {
        break missingId;
      }

      return new KpAskboxBinding((LinearLayout) rootView, promptskpBselectjudje,
          promptskpBselectpenalt, promptskpIsdlch, promptskpKv, promptskpLaps, promptskpLines,
          promptskpName, promptskpNofinish, promptskpZas);
    }
    // Reached only after a break. getResourceName converts the id into its full package-qualified
    // name for the message, and the exception that follows keeps a partly filled binding from ever
    // being returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
