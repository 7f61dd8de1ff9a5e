/*
 * Binds the views of the fragment_kpwork layout to typed final fields, so callers reach them
 * without their own findViewById calls. Either inflate overload builds the view tree and hands its
 * root to bind. bind looks up each required child by id in a fixed order and passes all of them to
 * the private constructor, so a binding exists only when every view was found. The root must be a
 * SwipeRefreshLayout, and getRoot and the kpSwipeRefreshLayout field expose the same object.
 */
package ru.nornevan.tursplit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.nornevan.tursplit.R;

@SuppressWarnings("unused,RedundantSuppression")
public final class FragmentKpworkBinding implements ViewBinding {
  /**
   * Root of the inflated tree. It is kept private and exposed through getRoot, and it is the same
   * instance as kpSwipeRefreshLayout.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final RecyclerView eventListboxListview;

  @NonNull
  public final TextView kpListBtns2;

  @NonNull
  public final TextView kpListBtns3;

  @NonNull
  public final TextView kpListFio;

  @NonNull
  public final View kpListFiodiv;

  @NonNull
  public final TextView kpListLap;

  @NonNull
  public final TextView kpListLine;

  @NonNull
  public final View kpListLinediv;

  @NonNull
  public final TextView kpListNum;

  @NonNull
  public final EditText kpListSearchLap;

  @NonNull
  public final EditText kpListSearchLine;

  @NonNull
  public final EditText kpListSearchNum;

  @NonNull
  public final TextView kpListTime;

  @NonNull
  public final AutoCompleteTextView kpNewTeamNum;

  /**
   * Not a separate child: bind casts the root itself into this field, so this field and getRoot
   * always refer to one view.
   */
  @NonNull
  public final SwipeRefreshLayout kpSwipeRefreshLayout;

  @NonNull
  public final TextView kpTIt;

  @NonNull
  public final FloatingActionButton kpworkActionbuttonAdd;

  @NonNull
  public final FloatingActionButton kpworkActionbuttonLock;

  @NonNull
  public final FloatingActionButton kpworkActionbuttonStart;

  @NonNull
  public final FloatingActionButton kpworkActionbuttonStartAll;

  @NonNull
  public final LinearLayout lpListSearch;

  @NonNull
  public final LinearLayout lpListShap;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null. The constructor only stores the references and does no checks of its own.
   */
  private FragmentKpworkBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull RecyclerView eventListboxListview, @NonNull TextView kpListBtns2,
      @NonNull TextView kpListBtns3, @NonNull TextView kpListFio, @NonNull View kpListFiodiv,
      @NonNull TextView kpListLap, @NonNull TextView kpListLine, @NonNull View kpListLinediv,
      @NonNull TextView kpListNum, @NonNull EditText kpListSearchLap,
      @NonNull EditText kpListSearchLine, @NonNull EditText kpListSearchNum,
      @NonNull TextView kpListTime, @NonNull AutoCompleteTextView kpNewTeamNum,
      @NonNull SwipeRefreshLayout kpSwipeRefreshLayout, @NonNull TextView kpTIt,
      @NonNull FloatingActionButton kpworkActionbuttonAdd,
      @NonNull FloatingActionButton kpworkActionbuttonLock,
      @NonNull FloatingActionButton kpworkActionbuttonStart,
      @NonNull FloatingActionButton kpworkActionbuttonStartAll, @NonNull LinearLayout lpListSearch,
      @NonNull LinearLayout lpListShap) {
    this.rootView = rootView;
    this.eventListboxListview = eventListboxListview;
    this.kpListBtns2 = kpListBtns2;
    this.kpListBtns3 = kpListBtns3;
    this.kpListFio = kpListFio;
    this.kpListFiodiv = kpListFiodiv;
    this.kpListLap = kpListLap;
    this.kpListLine = kpListLine;
    this.kpListLinediv = kpListLinediv;
    this.kpListNum = kpListNum;
    this.kpListSearchLap = kpListSearchLap;
    this.kpListSearchLine = kpListSearchLine;
    this.kpListSearchNum = kpListSearchNum;
    this.kpListTime = kpListTime;
    this.kpNewTeamNum = kpNewTeamNum;
    this.kpSwipeRefreshLayout = kpSwipeRefreshLayout;
    this.kpTIt = kpTIt;
    this.kpworkActionbuttonAdd = kpworkActionbuttonAdd;
    this.kpworkActionbuttonLock = kpworkActionbuttonLock;
    this.kpworkActionbuttonStart = kpworkActionbuttonStart;
    this.kpworkActionbuttonStartAll = kpworkActionbuttonStartAll;
    this.lpListSearch = lpListSearch;
    this.lpListShap = lpListShap;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentKpworkBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the inflater has no ViewGroup to build LayoutParams for the root, so
    // layout_ attributes on the root element take no effect until the caller adds the view
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentKpworkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the parent only supplies
    // LayoutParams and the root itself is returned. Attaching is done by the explicit addView
    // below.
    View root = inflater.inflate(R.layout.fragment_kpwork, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Builds a binding from an already inflated tree. It throws if any required view is absent, or
   * if rootView is not a SwipeRefreshLayout.
   */
  @NonNull
  public static FragmentKpworkBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step writes the id into id before looking it up, so when a lookup returns null and
    // breaks out of this block, id still names the missing view, and later views are not searched.
    // For example, if every view through kp_list_fiodiv is found but kp_list_lap is absent, the
    // break leaves id equal to R.id.kp_list_lap and the exception reports that name.
    missingId: {
      id = R.id.event_listbox_listview;
      RecyclerView eventListboxListview = ViewBindings.findChildViewById(rootView, id);
      if (eventListboxListview == null) {
        break missingId;
      }

      id = R.id.kp_list_btns2;
      TextView kpListBtns2 = ViewBindings.findChildViewById(rootView, id);
      if (kpListBtns2 == null) {
        break missingId;
      }

      id = R.id.kp_list_btns3;
      TextView kpListBtns3 = ViewBindings.findChildViewById(rootView, id);
      if (kpListBtns3 == null) {
        break missingId;
      }

      id = R.id.kp_list_fio;
      TextView kpListFio = ViewBindings.findChildViewById(rootView, id);
      if (kpListFio == null) {
        break missingId;
      }

      id = R.id.kp_list_fiodiv;
      View kpListFiodiv = ViewBindings.findChildViewById(rootView, id);
      if (kpListFiodiv == null) {
        break missingId;
      }

      id = R.id.kp_list_lap;
      TextView kpListLap = ViewBindings.findChildViewById(rootView, id);
      if (kpListLap == null) {
        break missingId;
      }

      id = R.id.kp_list_line;
      TextView kpListLine = ViewBindings.findChildViewById(rootView, id);
      if (kpListLine == null) {
        break missingId;
      }

      id = R.id.kp_list_linediv;
      View kpListLinediv = ViewBindings.findChildViewById(rootView, id);
      if (kpListLinediv == null) {
        break missingId;
      }

      id = R.id.kp_list_num;
      TextView kpListNum = ViewBindings.findChildViewById(rootView, id);
      if (kpListNum == null) {
        break missingId;
      }

      id = R.id.kp_list_search_lap;
      EditText kpListSearchLap = ViewBindings.findChildViewById(rootView, id);
      if (kpListSearchLap == null) {
        break missingId;
      }

      id = R.id.kp_list_search_line;
      EditText kpListSearchLine = ViewBindings.findChildViewById(rootView, id);
      if (kpListSearchLine == null) {
        break missingId;
      }

      id = R.id.kp_list_search_num;
      EditText kpListSearchNum = ViewBindings.findChildViewById(rootView, id);
      if (kpListSearchNum == null) {
        break missingId;
      }

      id = R.id.kp_list_time;
      TextView kpListTime = ViewBindings.findChildViewById(rootView, id);
      if (kpListTime == null) {
        break missingId;
      }

      id = R.id.kp_newTeamNum;
      AutoCompleteTextView kpNewTeamNum = ViewBindings.findChildViewById(rootView, id);
      if (kpNewTeamNum == null) {
        break missingId;
      }

      // The root is used as this view rather than searched for. The cast throws ClassCastException
      // if the layout root is another type, and id is not changed here, so it keeps kp_newTeamNum
      // until the next step.
      SwipeRefreshLayout kpSwipeRefreshLayout = (SwipeRefreshLayout) rootView;

      id = R.id.kp_tIt;
      TextView kpTIt = ViewBindings.findChildViewById(rootView, id);
      if (kpTIt == null) {
        break missingId;
      }

      id = R.id.kpwork_actionbutton_add;
      FloatingActionButton kpworkActionbuttonAdd = ViewBindings.findChildViewById(rootView, id);
      if (kpworkActionbuttonAdd == null) {
        break missingId;
      }

      id = R.id.kpwork_actionbutton_lock;
      FloatingActionButton kpworkActionbuttonLock = ViewBindings.findChildViewById(rootView, id);
      if (kpworkActionbuttonLock == null) {
        break missingId;
      }

      id = R.id.kpwork_actionbutton_start;
      FloatingActionButton kpworkActionbuttonStart = ViewBindings.findChildViewById(rootView, id);
      if (kpworkActionbuttonStart == null) {
        break missingId;
      }

      id = R.id.kpwork_actionbutton_startAll;
      FloatingActionButton kpworkActionbuttonStartAll = ViewBindings.findChildViewById(rootView, id);
      if (kpworkActionbuttonStartAll == null) {
        break missingId;
      }

      id = R.id.lp_list_search;
      LinearLayout lpListSearch = ViewBindings.findChildViewById(rootView, id);
      if (lpListSearch == null) {
        break missingId;
      }

      id = R.id.lp_list_shap;
      LinearLayout lpListShap = ViewBindings.findChildViewById(rootView, id);
      if (lpListShap == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded. The root is cast a second time for the rootView
      // argument, giving the same instance as kpSwipeRefreshLayout.
      return new FragmentKpworkBinding((SwipeRefreshLayout) rootView, eventListboxListview,
          kpListBtns2, kpListBtns3, kpListFio, kpListFiodiv, kpListLap, kpListLine, kpListLinediv,
          kpListNum, kpListSearchLap, kpListSearchLine, kpListSearchNum, kpListTime, kpNewTeamNum,
          kpSwipeRefreshLayout, kpTIt, kpworkActionbuttonAdd, kpworkActionbuttonLock,
          kpworkActionbuttonStart, kpworkActionbuttonStartAll, lpListSearch, lpListShap);
    }
    // Only reached via break. getResourceName turns the numeric id into its full
    // package:type/entry name, such as one ending in id/kp_list_lap.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means callers never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
