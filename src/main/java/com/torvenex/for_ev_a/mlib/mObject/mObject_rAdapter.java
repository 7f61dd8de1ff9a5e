/*
 * RecyclerView adapter for mObject items that keeps every item in flist and the shown rows in
 * tlist. The filter rebuilds tlist: it hides flagged items unless showIsDl is set, matches text
 * case-insensitively and consults the CustomFilter hook. Holders come from the supplied generator
 * and are bound with the item and the onClick listener. AttachToView wires the adapter into a
 * RecyclerView. The datasSetChanged methods re-run the last filter after data changes, can sort
 * first, and pass the full list to a listener.
 */
package com.torvenex.for_ev_a.mlib.mObject;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.torvenex.for_ev_a.mlib.mCommon;
import com.torvenex.for_ev_a.mlib.mException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class mObject_rAdapter<E extends mObject> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private final Context context;
    public List<E> flist;
    public List<E> tlist;
    /**
     * Last constraint other than "last", so a refresh can repeat the current search.
     */
    private String lastfilter = "";
    public final List<E> checkedlist = new ArrayList<>();
    /**
     * When true, the filter keeps items whose getisdl() is true.
     */
    public boolean showIsDl;
    public boolean noAdd;
    /**
     * Supplies the comparator that datasSetChanged uses when asked to sort; a null comparator
     * skips sorting.
     */
    public getOrder<E> getorder;
    /**
     * Receives flist, the full list, after data changes unless the call is silent.
     */
    public onDataSetChanged<E> dataSetChangedListener;
    /**
     * When set, view holders send long presses here instead of opening the item's ask box.
     */
    public OnMyItemClicked<E> onLongClick;

    public interface onDataSetChanged<E> {
        void dataSetChanged(List<E> list);
    }

    public interface getOrder<E> {
        Comparator<E> order();
    }

    public interface OnMyItemClicked<E> {
        void onItemClick(E item);
    }

    public OnMyItemClicked<E> onClick;

    public final mObject_ViewHolder.HolderGenerator<E> generator;

    public mObject_rAdapter(Context rcontext, List<E> l, mObject_ViewHolder.HolderGenerator<E> vhGenerator) {
        context = rcontext;
        // A null list is reported in an alert and replaced with an empty one, so the adapter stays
        // usable.
        if (l == null) {
            mCommon.AlertET(context,new mException("mObject_rAdapter","(list==null)"),"");
            l = new ArrayList<>();
        }
        flist = l;
        tlist = flist;
        generator = vhGenerator;
    }

    public mObject_rAdapter(Context context, List<E> l, mObject_ViewHolder.HolderGenerator<E> vhGenerator, OnMyItemClicked<E> clickListener) {
        this(context, l, vhGenerator);
        onClick = clickListener;
        // Only this constructor turns on stable ids, which come from getItemId.
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return generator.newInstance(context, parent, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // getPositionDown maps the adapter position to a tlist index before binding.
        E p = tlist.get(getPositionDown(position));
        //noinspection unchecked
        ((mObject_interface_bind<E>) vh).bind(p, onClick);
    }

    @Override
    public int getItemCount() {
        // Subclasses can override getPositionUp and getPositionDown to offset adapter positions
        // from tlist indexes; with the identity defaults the count is simply tlist's size.
        return tlist == null ? 0 : getPositionUp(tlist.size());
    }

    @Override
    public long getItemId(int position) {
        // The id is the hash of the item's id string; items without the interface, or with a null
        // id, get 0.
        E p = tlist.get(getPositionDown(position));
        if (p instanceof mObject.mObject_hasId) {
            String id = ((mObject.mObject_hasId) p).getid();
            return id == null ? 0 : id.hashCode();
        } else return 0;
    }

    public int getPositionDown(int position) {
        return position;
    }


    public int getPositionUp(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults fr = new FilterResults();
                String filterString = constraint == null ? "" : constraint.toString();
                List<E> filteredData = new ArrayList<>();
                try {
                    // "last" repeats the stored constraint, and any other constraint becomes the
                    // stored one. Example: filter("ab") followed by filter("last") matches "ab"
                    // again.
                    if (filterString.equals("last")) filterString = lastfilter;
                    else lastfilter = filterString;
                    for (final E data : flist) {
                        // Null items are always dropped, and flagged items are dropped unless
                        // showIsDl is set.
                        if (data==null) continue;
                        if ((data instanceof mObject.mObject_canDl))
                            if (!showIsDl && ((mObject.mObject_canDl) data).getisdl()) continue;
                        // Both sides are lowercased, so "Ab" matches "xaBc".
                        if (!filterString.isEmpty())
                            if (!data.toString().toLowerCase().contains(filterString.toLowerCase()))
                                continue;
                        // CustomFilter returning true excludes the item.
                        if (CustomFilter(data)) continue;
                        filteredData.add(data);
                    }
                } catch (Exception e) {
                    // On any failure the whole of flist is shown unfiltered.
                    filteredData = flist;
                }
                fr.values = filteredData;
                fr.count = filteredData.size();
                return fr;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null) {
                    try {
                        // The cast needs an ArrayList; on a mismatch an alert shows and tlist
                        // keeps its old value, but the redraw still runs.
                        tlist = (ArrayList<E>) results.values;
                    } catch (ClassCastException cce) {
                        mCommon.AlertET(context, cce, "");
                    }
                    notifyDataSetChanged();
                } else notifyDataSetChanged();
            }
        };
    }

    public boolean CustomFilter(E data) {
        return false;
    }

    public void AttachToView(Context context, RecyclerView recyclerView, RecyclerView.ItemDecoration itemDecoration, mObject_DeleteTouchHelper<E> delh) {
        if (recyclerView == null) {
            mCommon.AlertET(context, new mException("mObject_rAdapter.AttackToView", "mObject_rAdapter.AttackToView"), "");
            return;
        }
        // The empty filter runs first, so tlist becomes a filtered copy and lastfilter is reset
        // before the view gets the adapter.
        getFilter().filter("");
        recyclerView.setLayoutManager(new mObject_LinearLayoutManager(context));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setHasFixedSize(true);
        if (delh != null) {
            // The delete helper is given this adapter, then attached to the view as an
            // ItemTouchHelper callback.
            delh.adapter = this;
            new ItemTouchHelper(delh).attachToRecyclerView(recyclerView);
        }
        // The adapter is set last, after the layout manager, the decoration and the touch helper.
        recyclerView.setAdapter(this);

    }

    public void datasSetChanged(E obj) {
        try {
            // Filter.filter does its work off the calling thread and publishes later, so the
            // indexOf below still sees the tlist from before this refresh.
            getFilter().filter("last");
        } catch (Exception e) {
            mCommon.AlertET(context,e,"datasSetChanged failed");
        }
        if (tlist == null) {
            mCommon.AlertET(context,new mException("mObject_rAdapter.datasSetChanged","tlist == null"),"");
            return;
        }
        int point = tlist.indexOf(obj);
        // If the object is not in tlist, everything is redrawn; otherwise only its row is.
        if (point==-1) notifyDataSetChanged(); else notifyItemChanged(point);
        if (dataSetChangedListener != null)
            dataSetChangedListener.dataSetChanged(flist);
    }

    /**
     * Refreshes without sorting and still tells the listener.
     */
    public void datasSetChanged() {
        datasSetChanged(false);
    }

    public void datasSetChanged(boolean andsort) {
        datasSetChanged(andsort, false);
    }

    public void datasSetChanged(boolean andsort, boolean silent) {
        // Sorts flist, the full list, so the new order carries into every later filter pass.
        if ((andsort) && (getorder != null)) {
            Comparator<E> comparator = getorder.order();
            if (comparator != null) {
                flist.sort(comparator);
            }
        }
        // Re-applies the stored constraint. notifyDataSetChanged then redraws with the current
        // tlist, and the filter redraws again when its result arrives.
        getFilter().filter("last");
        notifyDataSetChanged();
        if (!silent) if (dataSetChangedListener != null) dataSetChangedListener.dataSetChanged(flist);
    }

}
