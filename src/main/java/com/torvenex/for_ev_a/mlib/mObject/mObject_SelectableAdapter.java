/*
 * Backs an Android list of mObject items that can be filtered, reordered by drag and drop and,
 * depending on the list box type, picked as a set, picked in order or trimmed by long press.
 * fullList holds every item and tlist the rows shown. The filter builds a new tlist from fullList,
 * and SELECT and EDIT lists are re-sorted on each notifyDataSetChanged. getView binds one row: the
 * radio button feeds checkedlist, a long press starts a drag, and a click goes to the rowSelected
 * hook, which subclasses override.
 */
package com.torvenex.for_ev_a.mlib.mObject;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torvenex.for_ev_a.mlib.mCommon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ru.nornevan.mlibrary.R;

public class mObject_SelectableAdapter<E extends mObject> extends BaseAdapter implements Filterable {
    /**
     * Fixed at construction; it picks the row widgets, the click handling, the order marks and
     * whether the list is kept sorted.
     */
    final mObject_Dialogs.LISTBOXTPES listboxtype;
    final Context context;
    private final LayoutInflater mInflater;
    /**
     * Rows currently shown; it starts as the same object as fullList and is replaced by a new list
     * after each filter pass.
     */
    public List<E> tlist;
    /**
     * Every item the filter draws from; the filter reads it but does not change it.
     */
    public List<E> fullList;
    /**
     * Picks made through the radio buttons; in SELECTMULTIORDER one item can be added more than
     * once, and its indexes here become its order marks.
     */
    public List<E> checkedlist;

    /**
     * Defaults to SELECT, so the list is sorted and no radio buttons show.
     */
    public mObject_SelectableAdapter(final Context context, List<E> lst) {
        this(context, lst, mObject_Dialogs.LISTBOXTPES.SELECT);
    }

    /**
     * Lets the caller seed the picks; this list replaces the empty one made by the private
     * constructor and row clicks then change it in place.
     */
    public mObject_SelectableAdapter(final Context context, List<E> lst, mObject_Dialogs.LISTBOXTPES listboxtype, List<E> checkedlist) {
        this(context, lst, listboxtype);
        this.checkedlist = checkedlist;
    }

    private mObject_SelectableAdapter(final Context context, List<E> lst, mObject_Dialogs.LISTBOXTPES lbtype) {
        this.context = context;
        // A null list becomes an empty one, so the filter and getView need no null checks on
        // fullList.
        if (lst==null) lst = new ArrayList<>();
        mInflater = LayoutInflater.from(context);
        fullList = lst;
        tlist = lst;
        checkedlist = new ArrayList<>();
        listboxtype = lbtype;
        switch(listboxtype){
            case SELECT:
            case EDIT:
                // Sorts the caller's list in place by E's natural order, and fullList and tlist
                // share it. EDIT falls through to the same sort; other types keep the caller's
                // order.
                Collections.sort(tlist);
            default:
                break;
        }
    }

    @Override
    public int getCount() {
        if (tlist==null) return 0;
        return tlist.size();
    }

    @Override
    public E getItem(int position) {
        return tlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        try {
            // The row text is the item's order marks, a space, then the item's toString.
            final E item = getItem(position);
            if (v == null) {
                // A recycled row is reused as it is; every branch below sets the radio's
                // visibility, so a reused row does not keep the previous item's radio state.
                v = mInflater.inflate(R.layout.common_listbox_row, parent, false);
            }
            ((TextView)v.findViewById(R.id.common_listbox_listview_text)).setText(String.format(Locale.ROOT,"%s %s", getOrderMarks(item), item));
            RadioButton radio = v.findViewById(R.id.common_listbox_listview_radio);
            switch (listboxtype){
                case SELECTMULTI:
                case SELECTMULTIORDER:
                    radio.setVisibility(View.VISIBLE);
                    // A reused row shows this item's pick, not the last item's.
                    radio.setChecked(listboxtype == mObject_Dialogs.LISTBOXTPES.SELECTMULTI && checkedlist.contains(item));
                    // In SELECTMULTI a click toggles the item in checkedlist; in SELECTMULTIORDER
                    // it appends one more pick and redraws, so every row's order marks are
                    // rebuilt.
                    radio.setOnClickListener(v1 -> {
                        switch (listboxtype){
                            // A radio button is not unchecked by a click, so a click on a picked
                            // item takes the pick back.
                            case SELECTMULTI:
                                if (!checkedlist.contains(item))
                                    checkedlist.add(item);
                                else
                                    checkedlist.remove(item);
                                radio.setChecked(checkedlist.contains(item));
                                break;
                            case SELECTMULTIORDER:
                                // The radio stays unchecked in this mode; a pick shows only as an
                                // order mark.
                                radio.setChecked(false);
                                checkedlist.add(item);
                                notifyDataSetChanged();
                                break;
                        }

                    });
                    // In SELECTMULTI a long press brings checkedlist in line with the radio's
                    // current state without toggling it. In SELECTMULTIORDER it removes the item's
                    // earliest pick, because List.remove drops the first equal entry. Example: [A,
                    // B, A] becomes [B, A] after a long press on A.
                    radio.setOnLongClickListener((v1) -> {
                        switch (listboxtype){
                            case SELECTMULTI:
                                if (radio.isChecked() && !checkedlist.contains(item))
                                    checkedlist.add(item);
                                else if (!radio.isChecked()) checkedlist.remove(item);
                                break;
                            case SELECTMULTIORDER:
                                radio.setChecked(false);
                                checkedlist.remove(item);
                                notifyDataSetChanged();
                                break;
                        }

                        return true;
                    });
                    break;
                case MAKELIST:
                    // The empty click listener makes the text view take taps itself, so a tap on
                    // the text does not reach the row's click and rowSelected.
                    v.findViewById(R.id.common_listbox_listview_text).setOnClickListener(v1 -> { });
                    v.findViewById(R.id.common_listbox_listview_text).setOnLongClickListener((v1) -> {
                        // Removes from tlist only. Before any filter pass tlist is the same object
                        // as fullList, so the item leaves both; after filtering it stays in
                        // fullList and comes back on the next pass.
                        tlist.remove(item);
                        notifyDataSetChanged();
                        return true;
                    });
                    radio.setVisibility(View.GONE);
                    break;
                default:
                    radio.setVisibility(View.GONE);
                    break;
            }
            View finalV = v;
            // Each row is a drop target for its own position, and a drop moves the dragged item to
            // that position.
            v.setOnDragListener(new ItemOnDragListener(tlist.get(position), position));
            // A long press starts a drag whose clip carries the row's position as plain text, and
            // the drop listener parses it back.
            v.setOnLongClickListener((v1) -> {
                ClipData.Item it = new ClipData.Item(Integer.toString(position));
                String[] mt = {ClipDescription.MIMETYPE_TEXT_PLAIN};
                ClipData dr = new ClipData(Integer.toString(position), mt, it);
                View.DragShadowBuilder ds = new View.DragShadowBuilder(finalV);
                v1.startDragAndDrop(dr, ds, null, 0);
                return true;
            });
            // Plain row clicks go to rowSelected, which does nothing in this class.
            v.setOnClickListener((clk)-> rowSelected(position, item));
        } catch (Exception e) {
             // Any failure while binding shows an alert, and the view is returned as it stands.
             mCommon.AlertET(context, e, "");
        }
        return v;
    }

    /**
     * Builds a row's prefix in SELECTMULTIORDER. Each index where the item sits in checkedlist
     * adds text and a comma: index 0 adds the first fixed two-letter text, any other index adds
     * its number. If the prefix starts with that text, the second fixed text is appended. Example:
     * for [A, B, A], row A gets the first text, "2,", then the second text, and row B gets "1,".
     * Every other type gets an empty prefix.
     */
    private StringBuilder getOrderMarks(E item) {
        StringBuilder s = new StringBuilder();
        if (listboxtype == mObject_Dialogs.LISTBOXTPES.SELECTMULTIORDER) {
            for (int i = 0; i < checkedlist.size(); i++) {
               if (item.equals(checkedlist.get(i))) {
                   if (i == 0) {
                       s.append("СТ").append(",");
                   } else {
                       s.append(i).append(",");
                   }
               }
            }
            // The length check keeps substring from throwing on a prefix shorter than two
            // characters, such as an empty one.
            if (s.length()>1) if (s.substring(0, 2).equals("СТ")) {
               s.append("ФИ");
            }
        }
        return s;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults fr = new FilterResults();
                // A null constraint counts as empty, which keeps every item that passes the flag
                // check.
                String filterString = constraint == null ? "" : constraint.toString();
                boolean activeonly = true;
                // The marker word flips the flag check and is cut out of the search text, so it
                // can be combined with a search.
                if (filterString.contains("архив")) {
                    activeonly = false;
                    filterString=filterString.replace("архив","");
                }
                List<E> filteredData  = new ArrayList<>();
                for (final E data : fullList) {
                    // Without the marker, items whose getisdl() is true are skipped; with it,
                    // items whose getisdl() is false are skipped. Items without the interface
                    // always pass. Text matching below is a case-sensitive substring test on
                    // toString.
                    if ((data instanceof mObject.mObject_canDl)) if (activeonly? ((mObject.mObject_canDl) data).getisdl():!((mObject.mObject_canDl) data).getisdl()) continue;
                    if (filterString.isEmpty()) filteredData.add(data);
                    else if (data.toString().contains(filterString)) filteredData.add(data);
                }
                fr.values = filteredData;
                fr.count = filteredData.size();
                return fr;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null) {
                    try {
                        // Swaps in the new list; fullList is untouched, so later passes start
                        // again from every item.
                        tlist = (ArrayList<E>) results.values;
                    } catch (ClassCastException cce) {
                        mCommon.AlertET(context, cce, "");
                    }
                    notifyDataSetChanged();
                } else notifyDataSetInvalidated();
            }
        };
    }

    @Override
    public void notifyDataSetChanged() {
        switch (listboxtype){
            case SELECT:
            case EDIT:
                if (tlist!=null) Collections.sort(tlist);
            default:
                break;
        }
        super.notifyDataSetChanged();
    }

    /**
     * Drop target bound to one row; p is that row's position when it was bound.
     */
    class ItemOnDragListener implements View.OnDragListener {
        final mObject me;
        final int p;

        ItemOnDragListener(mObject me, int p) {
            this.me = me;
            this.p = p;
        }
        @Override
        public boolean onDrag(View v, DragEvent event) {
            int action = event.getAction();
            View insert;
            switch (action) {
                case DragEvent.ACTION_DRAG_ENTERED:
                    // The insert marker shows while a drag hovers over the row and hides on exit
                    // or when the drag ends; the null check covers layouts without it.
                    insert = v.findViewById(R.id.common_listbox_listview_insert);
                    if (insert != null) insert.setVisibility(View.VISIBLE);
                    return true;
                case DragEvent.ACTION_DRAG_EXITED:
                    insert = v.findViewById(R.id.common_listbox_listview_insert);
                    if (insert != null) insert.setVisibility(View.GONE);
                    return true;
                case DragEvent.ACTION_DROP:
                    // ps is the dragged row's position. Each swap moves the dragged item one step
                    // and shifts the item it passes the other way. Example: dragging from 4 onto 1
                    // swaps (3,4), (2,3) and (1,2), which leaves the item at 1 and moves the old
                    // items 1 to 3 to positions 2 to 4.
                    int ps = Integer.parseInt(event.getClipData().getItemAt(0).getText().toString());
                    // move the dragged row step by step to the drop position
                    while (ps!=p) {
                        if (ps>p) Collections.swap(tlist, ps-1, ps--);
                        else Collections.swap(tlist, ps+1, ps++);
                    }
                    notifyDataSetChanged();
                    return true;
                // DRAG_ENDED hides the marker, then falls through to the shared return true.
                case DragEvent.ACTION_DRAG_ENDED:
                    insert = v.findViewById(R.id.common_listbox_listview_insert);
                    if (insert != null) insert.setVisibility(View.GONE);
                default:
                    return true;
            }
        }
    }
    /**
     * Hook that receives the clicked row's position and item; it is empty here, so subclasses
     * override it to react.
     */
    public void rowSelected(int position, E item){
    }
}
