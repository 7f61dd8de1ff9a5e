/*
 * DialogFragment shell that places subclass content inside a full-screen top bar or a bottom
 * button row and applies the chosen action to its mObject. Init must run before the fragment is
 * shown, because onCreateView and onStart read object and type from plain fields rather than from
 * the fragment's arguments. Without an object, only the bare layout appears. In onClick, save
 * calls UpdateObject and then Write for an mFireStoreDocument, delete marks a document with
 * setisdl(true) and writes it, and dismiss closes without changes. Subclasses supply
 * onCreateViewInner, UpdateObject and getTitle.
 */
package com.torvenex.for_ev_a.mlib.mObject;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.torvenex.for_ev_a.mlib.mFireStoreDocument;

import ru.nornevan.mlibrary.R;

public class mObject_DialogsFragment<E extends mObject> extends DialogFragment implements View.OnClickListener {
    protected E object;
    /**
     * A null value is treated as FULLSCREEN when the view is built.
     */
    TYPES type;
    protected Context context;
    protected View mainView;

    /**
     * Call before showing; these fields are not restored if the system recreates the fragment.
     */
    public void Init(Context context, E object, TYPES type) {
        this.context = context;
        this.object = object;
        this.type = type;
    }

    /**
     * FULLSCREEN shows a titled top bar in a white, screen-filling window. DIALOGSAVE shows the
     * bottom dismiss, save and delete buttons in a window 80% as tall as the visible frame.
     * DIALOGCANCEL hides save and delete, which leaves only dismiss.
     */
    public enum TYPES {FULLSCREEN, DIALOGSAVE, DIALOGCANCEL}

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.mobject_fragment, container, false);
        // With no object there is nothing to edit, so a tap outside closes the dialog.
        if (object == null) {
            if (getDialog() != null) getDialog().setCanceledOnTouchOutside(true);
            return mainView;
        }

        final LinearLayout top = mainView.findViewById(R.id.mobject_fragment_top_layout);
        final LinearLayout bottom = mainView.findViewById(R.id.mobject_fragment_bottom_layout);
        // Setting the default here also lets onStart size the window as full-screen.
        if (type == null) type = TYPES.FULLSCREEN;
        switch (type) {
            case FULLSCREEN:
                bottom.setVisibility(View.GONE);
                TextView etop_dis = mainView.findViewById(R.id.mobject_fragment_top_dis);
                TextView etop_shap = mainView.findViewById(R.id.mobject_fragment_top_shap);
                TextView etop_add = mainView.findViewById(R.id.mobject_fragment_top_add);
                etop_add.setOnClickListener(this);
                etop_shap.setOnClickListener(this);
                etop_dis.setOnClickListener(this);

                etop_shap.setText(getTitle());
                break;
            case DIALOGSAVE:
                top.setVisibility(View.GONE);
                TextView ebottom_add = mainView.findViewById(R.id.mobject_fragment_bottom_add);
                TextView ebottom_dis = mainView.findViewById(R.id.mobject_fragment_bottom_dis);
                TextView ebottom_del = mainView.findViewById(R.id.mobject_fragment_bottom_del);
                ebottom_add.setOnClickListener(this);
                ebottom_dis.setOnClickListener(this);
                ebottom_del.setOnClickListener(this);
                break;
            case DIALOGCANCEL:
                top.setVisibility(View.GONE);
                TextView cbottom_add = mainView.findViewById(R.id.mobject_fragment_bottom_add);
                TextView cbottom_dis = mainView.findViewById(R.id.mobject_fragment_bottom_dis);
                TextView cbottom_del = mainView.findViewById(R.id.mobject_fragment_bottom_del);
                // INVISIBLE keeps the buttons' space, so dismiss stays in place, and hidden views
                // take no taps.
                cbottom_add.setVisibility(View.INVISIBLE);
                cbottom_del.setVisibility(View.INVISIBLE);
                cbottom_add.setOnClickListener(this);
                cbottom_dis.setOnClickListener(this);
                cbottom_del.setOnClickListener(this);
                break;
        }
        FrameLayout frame = mainView.findViewById(R.id.mobject_fragment_frame);
        frame.addView(onCreateViewInner(inflater, container));

        return mainView;
    }

    /**
     * Subclasses override this to supply the editing content added to the frame.
     */
    public View onCreateViewInner(@NonNull LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.mobject_fragment, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // A shell with no type (recreated by the system, or given none) keeps its own size.
            if (window != null && type != null) {
                switch (type) {
                    case FULLSCREEN:
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        break;
                    case DIALOGCANCEL:
                    case DIALOGSAVE:
                        // The window takes the full width and 80% of the height of the visible
                        // display frame; a 1080×2000 frame gives 1080×1600.
                        float width = 1.0f, height = 0.8f;
                        Rect mScreen = new Rect();
                        window.getDecorView().getWindowVisibleDisplayFrame(mScreen);
                        window.setLayout((int) (mScreen.width() * width), (int) (mScreen.height() * height));
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // library R.id values are not constants, so no switch here
        int id = view.getId();
        // Dismiss closes without copying or writing anything.
        if (id == R.id.mobject_fragment_top_dis || id == R.id.mobject_fragment_bottom_dis) {
            dismiss();
        } else if (id == R.id.mobject_fragment_top_add || id == R.id.mobject_fragment_bottom_add) {
            // The view is copied into object before Write so that the stored document holds the
            // edits.
            UpdateObject(mainView);
            if (object instanceof mFireStoreDocument) ((mFireStoreDocument) object).Write();
            dismiss();
        } else if (id == R.id.mobject_fragment_bottom_del) {
            // Only documents are marked and written on delete; any other object just closes.
            if (object instanceof mFireStoreDocument) {
                ((mFireStoreDocument) object).setisdl(true);
                ((mFireStoreDocument) object).Write();
            }
            dismiss();
        }
    }

    /**
     * No-op hook; subclasses copy the edited fields from mainView into object.
     */
    protected void UpdateObject(View mainView) {

    }

    /**
     * Gives the text for the full-screen top bar, which is the object's toString.
     */
    protected String getTitle() {
        if (object == null) return "null";
        else return object.toString();
    }

}
