/*
 * Binds the event_wizard_fragment layout to typed fields, so callers reach each Button, EditText
 * and TextView without their own findViewById calls. The inflate overloads create the view tree
 * and hand it to bind. bind looks up every required id beneath the root and stops at the first one
 * that is missing. Only when all lookups succeed does bind call the private constructor, which
 * stores the root and each found view in final fields. A caller that already holds an inflated
 * view can call bind directly instead of inflate.
 */
package ru.nornevan.tursplit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.nornevan.tursplit.R;

public final class EventWizardFragmentBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, which returns it typed as ScrollView; bind
   * casts the incoming root to that type.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public field is final and assigned once by the constructor, so a binding keeps pointing
   * at the same view instances for its whole lifetime; to reach the views of a new tree, call bind
   * or inflate again.
   */
  @NonNull
  public final Button eventWizardFragmentActionsDelete;

  @NonNull
  public final TextView eventWizardFragmentActionsLabel;

  @NonNull
  public final Button eventWizardFragmentCleanIsdl;

  /**
   * The EditText fields hold text the user types, so reading them returns the content at the time
   * of the call, not a value captured when bind ran.
   */
  @NonNull
  public final EditText eventWizardFragmentDiCount;

  @NonNull
  public final Button eventWizardFragmentDiCreate;

  @NonNull
  public final Button eventWizardFragmentDiDelete;

  @NonNull
  public final TextView eventWizardFragmentDiLabel;

  @NonNull
  public final EditText eventWizardFragmentKpCount;

  @NonNull
  public final Button eventWizardFragmentKpCreate;

  @NonNull
  public final Button eventWizardFragmentKpDelete;

  @NonNull
  public final TextView eventWizardFragmentKpLabel;

  @NonNull
  public final EditText eventWizardFragmentPeCount;

  @NonNull
  public final Button eventWizardFragmentPeCreate;

  @NonNull
  public final Button eventWizardFragmentPeDelete;

  @NonNull
  public final Button eventWizardFragmentPeFromfile;

  @NonNull
  public final TextView eventWizardFragmentPeLabel;

  @NonNull
  public final Button eventWizardFragmentTeamsCreate;

  @NonNull
  public final Button eventWizardFragmentTeamsDelete;

  @NonNull
  public final EditText eventWizardFragmentTeamsDistance;

  @NonNull
  public final EditText eventWizardFragmentTeamsFr;

  @NonNull
  public final Button eventWizardFragmentTeamsFromfile;

  @NonNull
  public final TextView eventWizardFragmentTeamsLabel;

  @NonNull
  public final EditText eventWizardFragmentTeamsTo;

  /**
   * Private so that instances come only from bind, which passes a non-null value for every
   * parameter after checking each lookup.
   */
  private EventWizardFragmentBinding(@NonNull ScrollView rootView,
      @NonNull Button eventWizardFragmentActionsDelete,
      @NonNull TextView eventWizardFragmentActionsLabel,
      @NonNull Button eventWizardFragmentCleanIsdl, @NonNull EditText eventWizardFragmentDiCount,
      @NonNull Button eventWizardFragmentDiCreate, @NonNull Button eventWizardFragmentDiDelete,
      @NonNull TextView eventWizardFragmentDiLabel, @NonNull EditText eventWizardFragmentKpCount,
      @NonNull Button eventWizardFragmentKpCreate, @NonNull Button eventWizardFragmentKpDelete,
      @NonNull TextView eventWizardFragmentKpLabel, @NonNull EditText eventWizardFragmentPeCount,
      @NonNull Button eventWizardFragmentPeCreate, @NonNull Button eventWizardFragmentPeDelete,
      @NonNull Button eventWizardFragmentPeFromfile, @NonNull TextView eventWizardFragmentPeLabel,
      @NonNull Button eventWizardFragmentTeamsCreate, @NonNull Button eventWizardFragmentTeamsDelete,
      @NonNull EditText eventWizardFragmentTeamsDistance,
      @NonNull EditText eventWizardFragmentTeamsFr, @NonNull Button eventWizardFragmentTeamsFromfile,
      @NonNull TextView eventWizardFragmentTeamsLabel, @NonNull EditText eventWizardFragmentTeamsTo) {
    // These are plain assignments with no checks of their own; the non-null guarantee rests
    // entirely on bind.
    this.rootView = rootView;
    this.eventWizardFragmentActionsDelete = eventWizardFragmentActionsDelete;
    this.eventWizardFragmentActionsLabel = eventWizardFragmentActionsLabel;
    this.eventWizardFragmentCleanIsdl = eventWizardFragmentCleanIsdl;
    this.eventWizardFragmentDiCount = eventWizardFragmentDiCount;
    this.eventWizardFragmentDiCreate = eventWizardFragmentDiCreate;
    this.eventWizardFragmentDiDelete = eventWizardFragmentDiDelete;
    this.eventWizardFragmentDiLabel = eventWizardFragmentDiLabel;
    this.eventWizardFragmentKpCount = eventWizardFragmentKpCount;
    this.eventWizardFragmentKpCreate = eventWizardFragmentKpCreate;
    this.eventWizardFragmentKpDelete = eventWizardFragmentKpDelete;
    this.eventWizardFragmentKpLabel = eventWizardFragmentKpLabel;
    this.eventWizardFragmentPeCount = eventWizardFragmentPeCount;
    this.eventWizardFragmentPeCreate = eventWizardFragmentPeCreate;
    this.eventWizardFragmentPeDelete = eventWizardFragmentPeDelete;
    this.eventWizardFragmentPeFromfile = eventWizardFragmentPeFromfile;
    this.eventWizardFragmentPeLabel = eventWizardFragmentPeLabel;
    this.eventWizardFragmentTeamsCreate = eventWizardFragmentTeamsCreate;
    this.eventWizardFragmentTeamsDelete = eventWizardFragmentTeamsDelete;
    this.eventWizardFragmentTeamsDistance = eventWizardFragmentTeamsDistance;
    this.eventWizardFragmentTeamsFr = eventWizardFragmentTeamsFr;
    this.eventWizardFragmentTeamsFromfile = eventWizardFragmentTeamsFromfile;
    this.eventWizardFragmentTeamsLabel = eventWizardFragmentTeamsLabel;
    this.eventWizardFragmentTeamsTo = eventWizardFragmentTeamsTo;
  }

  /**
   * Narrows the View return type of ViewBinding to ScrollView, so callers get the concrete root
   * without casting.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static EventWizardFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, which leaves the inflater no parent to build layout parameters for the
    // root from, so the layout_ attributes on the root element are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EventWizardFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. The parent is still passed so the inflater can build
    // fitting layout parameters for the root, and attaching is done separately below.
    View root = inflater.inflate(R.layout.event_wizard_fragment, parent, false);
    // Attaching calls parent.addView directly, so attachToParent may only be true with a non-null
    // parent; true with a null parent throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    // The fresh tree goes through the same checks as any other view passed to bind.
    return bind(root);
  }

  @NonNull
  public static EventWizardFragmentBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error message.
    int id;
    // The normal end of this block is a return, so the code after it runs only when a break has
    // left id set to the first view not found.
    missingId: {
      // Lookups run in field order, so when several views are missing, only the first of them in
      // this sequence is named in the exception.
      id = R.id.event_wizard_fragment_actions_delete;
      // findChildViewById is generic, and its result is cast to the declared type; a view of
      // another class under this id fails with ClassCastException instead of the missing-view
      // message.
      Button eventWizardFragmentActionsDelete = ViewBindings.findChildViewById(rootView, id);
      if (eventWizardFragmentActionsDelete == null) {
        break missingId;
      }

      id = R.id.event_wizard_fragment_actions_label;
      TextView eventWizardFragmentActionsLabel = ViewBindings.findChildViewById(rootView, id);
      if (eventWizardFragmentActionsLabel == null) {
        break missingId;
      }

      id = R.id.event_wizard_fragment_clean_isdl;
      Button eventWizardFragmentCleanIsdl = ViewBindings.findChildViewById(rootView, id);
      if (eventWizardFragmentCleanIsdl == null) {
        break missingId;
      }

      id = R.id.event_wizard_fragment_di_count;
      EditText eventWizardFragmentDiCount = ViewBindings.findChildViewById(rootView, id);
      if (eventWizardFragmentDiCount == null) {
        break missingId;
      }

      id = R.id.event_wizard_fragment_di_create;
      Button eventWizardFragmentDiCreate = ViewBindings.findChildViewById(rootView, id);
      if (eventWizardFragmentDiCreate == null) {
        break missingId;
      }

      id = R.id.event_wizard_fragment_di_delete;
      Button eventWizardFragmentDiDelete = ViewBindings.findChildViewById(rootView, id);
      if (eventWizardFragmentDiDelete == null) {
        break missingId;
      }

      id = R.id.event_wizard_fragment_di_label;
      TextView eventWizardFragmentDiLabel = ViewBindings.findChildViewById(rootView, id);
      if (eventWizardFragmentDiLabel == null) {
        break missingId;
      }

      id = R.id.event_wizard_fragment_kp_count;
      EditText eventWizardFragmentKpCount = ViewBindings.findChildViewById(rootView, id);
      if (eventWizardFragmentKpCount == null) {
        break missingId;
      }

      id = R.id.event_wizard_fragment_kp_create;
      Button eventWizardFragmentKpCreate = ViewBindings.findChildViewById(rootView, id);
      if (eventWizardFragmentKpCreate == null) {
        break missingId;
      }

      id = R.id.event_wizard_fragment_kp_delete;
      Button eventWizardFragmentKpDelete = ViewBindings.findChildViewById(rootView, id);
      if (eventWizardFragmentKpDelete == null) {
        break missingId;
      }

      id = R.id.event_wizard_fragment_kp_label;
      TextView eventWizardFragmentKpLabel = ViewBindings.findChildViewById(rootView, id);
      if (eventWizardFragmentKpLabel == null) {
        break missingId;
      }

      id = R.id.event_wizard_fragment_pe_count;
      EditText eventWizardFragmentPeCount = ViewBindings.findChildViewById(rootView, id);
      if (eventWizardFragmentPeCount == null) {
        break missingId;
      }

      id = R.id.event_wizard_fragment_pe_create;
      Button eventWizardFragmentPeCreate = ViewBindings.findChildViewById(rootView, id);
      if (eventWizardFragmentPeCreate == null) {
        break missingId;
      }

      id = R.id.event_wizard_fragment_pe_delete;
      Button eventWizardFragmentPeDelete = ViewBindings.findChildViewById(rootView, id);
      if (eventWizardFragmentPeDelete == null) {
        break missingId;
      }

      id = R.id.event_wizard_fragment_pe_fromfile;
      Button eventWizardFragmentPeFromfile = ViewBindings.findChildViewById(rootView, id);
      if (eventWizardFragmentPeFromfile == null) {
        break missingId;
      }

      id = R.id.event_wizard_fragment_pe_label;
      TextView eventWizardFragmentPeLabel = ViewBindings.findChildViewById(rootView, id);
      if (eventWizardFragmentPeLabel == null) {
        break missingId;
      }

      id = R.id.event_wizard_fragment_teams_create;
      Button eventWizardFragmentTeamsCreate = ViewBindings.findChildViewById(rootView, id);
      if (eventWizardFragmentTeamsCreate == null) {
        break missingId;
      }

      id = R.id.event_wizard_fragment_teams_delete;
      Button eventWizardFragmentTeamsDelete = ViewBindings.findChildViewById(rootView, id);
      if (eventWizardFragmentTeamsDelete == null) {
        break missingId;
      }

      id = R.id.event_wizard_fragment_teams_distance;
      EditText eventWizardFragmentTeamsDistance = ViewBindings.findChildViewById(rootView, id);
      if (eventWizardFragmentTeamsDistance == null) {
        break missingId;
      }

      id = R.id.event_wizard_fragment_teams_fr;
      EditText eventWizardFragmentTeamsFr = ViewBindings.findChildViewById(rootView, id);
      if (eventWizardFragmentTeamsFr == null) {
        break missingId;
      }

      id = R.id.event_wizard_fragment_teams_fromfile;
      Button eventWizardFragmentTeamsFromfile = ViewBindings.findChildViewById(rootView, id);
      if (eventWizardFragmentTeamsFromfile == null) {
        break missingId;
      }

      id = R.id.event_wizard_fragment_teams_label;
      TextView eventWizardFragmentTeamsLabel = ViewBindings.findChildViewById(rootView, id);
      if (eventWizardFragmentTeamsLabel == null) {
        break missingId;
      }

      // This is the last lookup; once it passes, every required view exists and construction can
      // go ahead.
      id = R.id.event_wizard_fragment_teams_to;
      EditText eventWizardFragmentTeamsTo = ViewBindings.findChildViewById(rootView, id);
      if (eventWizardFragmentTeamsTo == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order exactly. Many neighbours share the
      // type Button, EditText or TextView, so a swapped pair still compiles but binds fields to
      // the wrong views. The root is cast to ScrollView only here, after all lookups, so a wrong
      // root type shows up as ClassCastException only when every child was found.
      return new EventWizardFragmentBinding((ScrollView) rootView,
          eventWizardFragmentActionsDelete, eventWizardFragmentActionsLabel,
          eventWizardFragmentCleanIsdl, eventWizardFragmentDiCount, eventWizardFragmentDiCreate,
          eventWizardFragmentDiDelete, eventWizardFragmentDiLabel, eventWizardFragmentKpCount,
          eventWizardFragmentKpCreate, eventWizardFragmentKpDelete, eventWizardFragmentKpLabel,
          eventWizardFragmentPeCount, eventWizardFragmentPeCreate, eventWizardFragmentPeDelete,
          eventWizardFragmentPeFromfile, eventWizardFragmentPeLabel, eventWizardFragmentTeamsCreate,
          eventWizardFragmentTeamsDelete, eventWizardFragmentTeamsDistance,
          eventWizardFragmentTeamsFr, eventWizardFragmentTeamsFromfile,
          eventWizardFragmentTeamsLabel, eventWizardFragmentTeamsTo);
    }
    // getResourceName gives the full name in package:type/entry form, for example
    // "ru.nornevan.tursplit:id/event_wizard_fragment_teams_to", which is more useful in the
    // message than the raw int.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is thrown instead of returning null, so a caller never holds a binding
    // with an unset field; nothing here catches it, so it reaches whoever called bind or inflate.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
