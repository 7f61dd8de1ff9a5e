/*
 * Builds popup menus and dialogs for picking, ordering and editing lists of mObject items, and
 * reports each outcome through overridable callbacks: callbackS for one item, or null when closed
 * with a back or cancel button; callbackM for a list; callbackT for a string. ListBox wraps a new
 * mObject_rAdapter, stored in rowAdapter, in a dialog. Row clicks, the add button and the search
 * field route through ListBoxItemClick, ListBoxPlusButton and the adapter's filter. AskBox opens
 * an edit dialog whose save and delete buttons update that adapter. Each ListBox call replaces
 * rowAdapter, so AskBox, callbackS and Notify act on the list box opened last.
 */
package com.torvenex.for_ev_a.mlib.mObject;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torvenex.for_ev_a.mlib.mCommon;
import com.torvenex.for_ev_a.mlib.mException;
import com.torvenex.for_ev_a.mlib.mFireStoreCollection;
import com.torvenex.for_ev_a.mlib.mFireStoreDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import ru.nornevan.mlibrary.R;

public class mObject_Dialogs<E extends mObject> implements mFireStoreCollection.MustBe_Notified<mObject> {
    private final Context context;
    /**
     * Shared by all instances and created lazily by Add, so it stays null until ListBox or AskBox
     * has shown a dialog.
     */
    public static List<DialogInterface> dialogs;

    /**
     * Null until ListBox runs; callbackS, AskBox and Notify skip their list updates while it is
     * null, but ListBoxPlusButton and ListBoxItemClick expect a ListBox to have set it.
     */
    public mObject_rAdapter<E> rowAdapter;

    /**
     * The context must be an Activity, because every show method casts it to Activity to check
     * isFinishing before building a popup or dialog.
     */
    public mObject_Dialogs(Context context) {
        this.context = context;
    }

    /**
     * The same strings serve as both the menu labels and the values returned.
     */
    public void showpMenu_StringSelect(View anchorView, List<String> lis) {
        showpMenu_StringSelect(anchorView, lis, lis);
    }

    /**
     * Menu item ids are indices into lis, so lis_name needs at least as many entries as lis. A
     * pick returns the value, not the label: with lis ["a","b"] and lis_name ["Alpha","Beta"],
     * tapping Beta calls callbackT("b").
     */
    public void showpMenu_StringSelect(View anchorView, List<String> lis, List<String> lis_name) {
        if (((Activity) context).isFinishing()) return;
        PopupMenu popup = new PopupMenu(context, anchorView);
        for (int i = 0; i < lis.size(); i++)
            popup.getMenu().add(1, i, i, lis_name.get(i));
        popup.setOnMenuItemClickListener(item -> {
            callbackT(lis.get(item.getItemId()));
            return true;
        });
        popup.show();
    }

    /**
     * Labels come from each item's toString, so the list must hold no null items; the item id is
     * the list index, and the tapped element goes to callbackS.
     */
    public void DropDownMenu(View anchorView, List<E> lis) {
        if (lis == null) return;

        if (((Activity) context).isFinishing()) return;
        PopupMenu popup = new PopupMenu(context, anchorView);
        for (int i = 0; i < lis.size(); i++)
            popup.getMenu().add(1, i, i, lis.get(i).toString());
        popup.setOnMenuItemClickListener(item -> {
            callbackS(lis.get(item.getItemId()));
            return true;
        });
        popup.show();
    }

    /**
     * Shows a multi-choice dialog over list and pre-checks the items that restore contains,
     * compared with equals. Save reports the checked items, and Cancel reports restore unchanged.
     * Null items are left out of both the labels and the result.
     */
    public void DropDownMenuMulti(List<E> list, List<E> restore) {
        if (restore == null) return;
        if (list == null) return;
        if (((Activity) context).isFinishing()) return;

        // Both arrays are sized for the whole list, but only the first j slots are filled. For
        // example, list [a,null,b] with restore [b] gives str ["a","b",null], check
        // [false,true,false] and j=2, so two rows show and b starts checked.
        final boolean[] check = new boolean[list.size()];
        final String[] str = new String[list.size()];

        int j = 0;
        for (E obj : list) {
            if (obj == null) continue;
            str[j] = obj.toString();
            if (restore.contains(obj)) check[j] = true;
            j++;

        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Select");
        // Only the j labels of non-null items are shown.
        builder.setMultiChoiceItems(Arrays.copyOf(str, j), check, (dialog, which, isChecked) ->
                {
                    // which indexes the shown labels, and these line up with the j positions that
                    // Save walks again.
                    check[which] = isChecked;
                }
        ).setPositiveButton(R.string.savebutton, (dialog, which) -> {
                    // Save collects the checked items in list order and passes them to callbackM.
                    // j1 counts non-null items as the labels did.
                    List<E> checked = new ArrayList<>();
                    int j1 = 0;
                    for (E obj : list)
                        if (obj != null && check[j1++]) checked.add(obj);
                    callbackM(checked);
                }
        ).setNegativeButton(R.string.cancelbutton, (dialog, which) -> {
                    // Cancel hands back the earlier selection so that the caller's state can stay
                    // as it was.
                    callbackM(restore);
                }
        );

        builder.create().show();
    }

    /**
     * A null item means the dialog was closed with Back or Cancel. AskBox's delete also arrives
     * here, with the deleted item.
     */
    protected void callbackS(E item) {
        // The default only refreshes the current list box; an override that still wants the
        // refresh must call super.
        if (rowAdapter != null) rowAdapter.datasSetChanged(false);
    }

    /**
     * No-op hook for list results: DropDownMenuMulti's buttons, and ListBox's Save in the
     * multi-select and MAKELIST modes, call it, and MAKELIST's Cancel passes null.
     */
    protected void callbackM(List<E> list) {
    }

    protected void callbackT(String text) {
    }

    /**
     * SELECT reports a tapped row and closes the dialog. SELECTMULTI shows a radio in each row and
     * ignores row taps. SELECTMULTIORDER appends each tapped row to checkedlist, repeats included,
     * and its "<-" button removes the last one. EDIT and MAKELIST open AskBox for a tapped row.
     */
    public enum LISTBOXTPES {SELECT, SELECTMULTI, SELECTMULTIORDER, EDIT, MAKELIST}

    public Callable<String> callbackListBoxTextChanged;

    /**
     * Hook called on each change to the search text, before the adapter filters; the default does
     * nothing.
     */
    public void ListBoxTextChanged(CharSequence chars) {
    }

    /**
     * ListBox reads this flag when it builds the dialog, so set it before that call; true hides
     * the add button with INVISIBLE, which keeps its space in the layout.
     */
    public boolean listBoxPlusButtonNoAddButton;

    /**
     * In every mode except SELECTMULTIORDER, the button creates a blank item with
     * clazz.newInstance(), which needs an accessible no-argument constructor, and edits it in
     * AskBox. In SELECTMULTIORDER it undoes the last ordered pick. Any exception, such as a failed
     * instantiation, is shown through mCommon.AlertET.
     */
    public void ListBoxPlusButton(Class<E> clazz, LISTBOXTPES typ) {
        try {
            switch (typ) {
                case SELECT:
                case SELECTMULTI:
                    AskBox(clazz.newInstance());
                    break;
                case SELECTMULTIORDER:
                    // With an empty order there is nothing to undo.
                    if (rowAdapter.checkedlist.isEmpty()) break;
                    rowAdapter.checkedlist.remove(rowAdapter.checkedlist.size() - 1);
                    rowAdapter.notifyDataSetChanged();
                    break;
                case EDIT:
                case MAKELIST:
                    AskBox(clazz.newInstance());
                    break;
                default:
                    break;
            }

        } catch (Exception exception) {
            mCommon.AlertET(context, exception, "");
        }
    }

    /**
     * ad is the list box dialog itself, passed so that SELECT can close it after reporting the
     * tapped item.
     */
    public void ListBoxItemClick(AlertDialog ad, LISTBOXTPES typ, E item) {
        try {
            switch (typ) {
                case SELECT:
                    callbackS(item);
                    ad.dismiss();
                    break;
                case SELECTMULTIORDER:
                    // The same item may be appended more than once; bind then marks every position
                    // it holds.
                    rowAdapter.checkedlist.add(item);
                    rowAdapter.notifyDataSetChanged();
                    break;
                case EDIT:
                case MAKELIST:
                    AskBox(item);
                    break;
                case SELECTMULTI:
                default:
                    break;
            }
        } catch (Exception exception) {
            mCommon.AlertET(context, exception, "");
        }
    }

    /**
     * Creates row holders for one list box; the captured type sets each row's radio visibility and
     * label marks.
     */
    class ListBox_HolderGenerator implements mObject_ViewHolder.HolderGenerator<E> {
        final LISTBOXTPES typ;

        public ListBox_HolderGenerator(LISTBOXTPES typ) {
            super();
            this.typ = typ;
        }

        @Override
        public mObject_Dialogs<E>.ListBox_HolderGenerator.Simple_ViewHolder newInstance(
                Context context, ViewGroup parent, mObject_rAdapter<E> rowAdapter) {

            // Inflated against the parent for layout parameters without being attached; the
            // RecyclerView attaches the row itself.
            @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(
                    R.layout.common_listbox_row, parent, false);
            return new Simple_ViewHolder(context, view, rowAdapter);
        }

        class Simple_ViewHolder extends mObject_ViewHolder<E> {
            private final TextView ttext;

            Simple_ViewHolder(Context context, View itemView, mObject_rAdapter<? extends mObject> rowAdapter) {
                super(context, itemView, rowAdapter);
                ttext = itemView.findViewById(R.id.common_listbox_listview_text);

                RadioButton radio = itemView.findViewById(R.id.common_listbox_listview_radio);
                // Only SELECTMULTI rows show the radio; it is removed from the layout in the other
                // modes.
                switch (typ) {
                    case SELECTMULTI:
                        radio.setVisibility(View.VISIBLE);
                        break;
                    case SELECT:
                    case SELECTMULTIORDER:
                    case EDIT:
                    case MAKELIST:
                    default:
                        radio.setVisibility(View.GONE);
                        break;
                }

            }

            @Override
            public void bind(E rowItem, mObject_rAdapter.OnMyItemClicked<E> listener) {
                super.bind(rowItem, listener);

                // The row text is built as the item's toString, a newline, and then any order
                // marks.
                StringBuilder txt_sb = new StringBuilder();

                switch (typ) {
                    case SELECTMULTIORDER:
                        // mark the positions of this item in the ordered selection
                        for (int i = 0; i < adapter.checkedlist.size(); i++) {
                            if (rowItem.equals(adapter.checkedlist.get(i))) {
                                if (i == 0) txt_sb.append("СТ,");
                                else txt_sb.append(i).append(",");
                            }
                        }
                        // The "ФИ" suffix is added only to the item at position 0. With
                        // checkedlist [a,b,a], row a becomes "СТ,2,ФИ" and row b becomes "1,"; the
                        // length check keeps substring from failing on shorter text.
                        if (txt_sb.toString().length() > 1)
                            if (txt_sb.substring(0, 2).equals("СТ"))
                                txt_sb.append("ФИ");
                        break;
                    case SELECTMULTI:
                    case SELECT:
                    case EDIT:
                    case MAKELIST:
                    default:
                        break;

                }
                // The two inserts at index 0 put the newline first and then the item text before
                // it, so every row ends with its marks, or just a newline outside
                // SELECTMULTIORDER.
                txt_sb.insert(0, "\n");
                txt_sb.insert(0, rowItem.toString());
                ttext.setText(txt_sb.toString());

            }
        }
    }

    /**
     * Called by ListBox and AskBox after show; it creates the shared list on the first call.
     */
    public static void Add(DialogInterface ad) {
        if (dialogs == null) dialogs = new ArrayList<>();
        dialogs.add(ad);
    }

    /**
     * Opens a list dialog over lab_list whose buttons depend on typ, and preloads restore into the
     * adapter's checkedlist so that earlier picks appear. A null lab_list raises an alert with a
     * fixed message instead of a dialog.
     */
    public void ListBox(List<E> lab_list, Class<E> clazz, LISTBOXTPES typ, List<E> restore) {
        try {
            if (lab_list == null) {
                mCommon.AlertET(context, new mException("mObject_Dialogs.ListBox", "Переданный список пуст!"), "");
                return;
            }

            if (((Activity) context).isFinishing()) return;

            @SuppressLint("InflateParams")
            View rootView = LayoutInflater.from(context).inflate(R.layout.common_listbox, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(rootView);
            // Back and outside taps do not close the dialog, so closing goes through the buttons
            // set below, or through an item tap in SELECT.
            builder.setCancelable(false);

            switch (typ) {
                case SELECT:
                    builder.setPositiveButton("Назад", (dialog, which) -> callbackS(null));
                    break;
                case SELECTMULTI:
                case SELECTMULTIORDER:
                    builder.setNegativeButton(R.string.cancelbutton, (dialog, which) -> callbackS(null));
                    // Save passes the adapter's checkedlist object itself, read when the button is
                    // pressed.
                    builder.setPositiveButton(R.string.savebutton, (dialog, which) -> callbackM(rowAdapter.checkedlist));
                    break;
                case EDIT:
                    builder.setPositiveButton("Назад", (dialog, which) -> callbackS(null));
                    break;
                case MAKELIST:
                    builder.setNegativeButton(R.string.cancelbutton, (dialog, which) -> callbackM(null));
                    // MAKELIST's Save passes the adapter's tlist; its Cancel passes null.
                    builder.setPositiveButton(R.string.savebutton, (dialog, which) -> callbackM(rowAdapter.tlist));
                    break;
                default:
                    break;
            }

            // The dialog is created before the adapter so that the row-click lambda can capture ad
            // and let SELECT dismiss it.
            final AlertDialog ad = builder.create();

            // The button lambdas above read this field when pressed, so opening another ListBox
            // before then changes which adapter they report from.
            rowAdapter = new mObject_rAdapter<>(context, lab_list, new ListBox_HolderGenerator(typ),
                    (item) -> ListBoxItemClick(ad, typ, item));
            rowAdapter.noAdd = true;
            if (restore != null) rowAdapter.checkedlist.addAll(restore);
            rowAdapter.AttachToView(
                    context,
                    rootView.findViewById(R.id.common_listbox_recyclerview),
                    new SpaceDecorator(context), null);

            Button btnadd = rootView.findViewById(R.id.common_listbox_button_add);

            btnadd.setOnClickListener(view -> ListBoxPlusButton(clazz, typ));
            // In SELECTMULTIORDER the button works as undo, so it shows "<-" instead of "+".
            if (!typ.equals(LISTBOXTPES.SELECTMULTIORDER)) btnadd.setText("+");
            else btnadd.setText("<-");
            btnadd.setVisibility(listBoxPlusButtonNoAddButton ? View.INVISIBLE : View.VISIBLE);

            EditText bsearch = rootView.findViewById(R.id.common_listbox_search_text);
            bsearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence chars, int start, int before, int count) {
                    ListBoxTextChanged(chars);
                    // Each keystroke filters the adapter by the full current text.
                    rowAdapter.getFilter().filter(chars.toString());
                    rowAdapter.notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            ad.show();
            mObject_Dialogs.Add(ad);

        } catch (Exception exception) {
            // A BadTokenException, which the platform raises when the activity's window can no
            // longer host a dialog, is dropped without an alert.
            if (exception instanceof WindowManager.BadTokenException) return;
            mCommon.AlertET(context, exception, "");
        }

    }

    /**
     * The default resizes the dialog window for the soft keyboard.
     */
    public void AskBox(E current) {
        AskBox(current, true);
    }

    /**
     * current must implement mObject_hasAskBox, and it supplies the view and the delete and save
     * permissions. A null item or a null view shows nothing. The back button is always added and
     * reports null.
     */
    public void AskBox(E current, boolean window) {
        if (current == null) return;
        try {
            if (((Activity) context).isFinishing()) return;
            if (!(current instanceof mObject.mObject_hasAskBox)) {
                mCommon.AlertET(context, new mException("AskBox", current.getClass() + " - " + current + " should be  mObject_hasAskBox"), "");
                return;
            }
            final View vview = ((mObject.mObject_hasAskBox) current).AskBoxView(context);
            if (vview == null) return;

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(vview);
            builder.setCancelable(false);

            if (((mObject.mObject_hasAskBox) current).AskBoxCanDelete()) {
                builder.setNeutralButton("Удалить", (dialog, which) -> {
                    // Delete removes the item from the list box's flist, found by equals, and
                    // reports the deleted item; callbackS's default then refreshes again.
                    current.DeleteOrMark(context);
                    if (rowAdapter != null) {
                        rowAdapter.flist.remove(current);
                        mObject_Dialogs.this.rowAdapter.datasSetChanged(false);
                    }
                    callbackS(current);
                });
            }
            if (((mObject.mObject_hasAskBox) current).AskBoxCanSave()) {
                builder.setPositiveButton("Сохранить", (dialog, which) -> {
                    ((mObject.mObject_hasAskBox) current).AskBoxUpdate(context, vview);
                    if (current instanceof mFireStoreDocument) ((mFireStoreDocument) current).Write();
                    if (current instanceof mObject.mObject_hasRowAdapter) {
                        mObject_rAdapter<E> lbadapter = (mObject_rAdapter<E>) ((mObject.mObject_hasRowAdapter) current).getRowAdapter();
                        if (lbadapter != null) {
                            // Removing and then adding moves current to the end of its own
                            // adapter's list, or appends it if it was missing.
                            lbadapter.flist.remove(current);
                            lbadapter.flist.add(current);
                            lbadapter.datasSetChanged(false);
                        }
                    }
                    if (mObject_Dialogs.this.rowAdapter != null) {
                        // An edited item keeps its position in the list box, and a new one from
                        // "+" is appended at the end.
                        int pos = mObject_Dialogs.this.rowAdapter.flist.indexOf(current);
                        if (pos == -1) mObject_Dialogs.this.rowAdapter.flist.add(current);
                        else mObject_Dialogs.this.rowAdapter.flist.set(pos, current);
                        mObject_Dialogs.this.rowAdapter.datasSetChanged(current);
                    }
                    callbackS(current);
                });
            }
            builder.setNegativeButton("Назад", (dialog, which) -> callbackS(null));

            AlertDialog ad = builder.create();

            // true resizes the window above the soft keyboard; false leaves keyboard handling to
            // mCommon.StayHiddenKeyboard.
            if (window) {
                Window win = ad.getWindow();
                if (win != null) win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            } else mCommon.StayHiddenKeyboard(ad);

            ad.show();
            mObject_Dialogs.Add(ad);
        } catch (Exception exception) {
            mCommon.AlertET(context, exception, "");
        }
    }


    /**
     * Forwards a changed object to the current list box adapter, and does nothing before a ListBox
     * exists. The raw cast is there because the parameter is a plain mObject, not E.
     */
    @Override
    public void Notify(mObject object) {
        try {
            if (rowAdapter == null) return;
            ((mObject_rAdapter) rowAdapter).datasSetChanged(object);

        } catch (Exception e) {
            mCommon.AlertET(context, e, "");
        }
    }

}
