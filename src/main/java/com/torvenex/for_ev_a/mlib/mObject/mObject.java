/*
 * Base for list objects whose abilities come from the optional nested interfaces a subclass
 * implements. DeleteOrMark, equals, toString and hashCode test for these interfaces with
 * instanceof and pick their behavior from them. Ordering goes through toString, so objects sort by
 * name, then by id, then by the default Object string.
 */
package com.torvenex.for_ev_a.mlib.mObject;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.torvenex.for_ev_a.mlib.mCommon;
import com.torvenex.for_ev_a.mlib.mFireStoreDocument;

public abstract class mObject implements Comparable<mObject>{

    public interface mObject_hasId{
        String getid();
        void setid(String id);}

    public interface mObject_canAr{
        boolean canbear();
        byte getisar();
        void setisar(byte _ar);}

    public interface mObject_canDl{
        boolean getisdl();
        void setisdl(boolean _isdl);}

    public interface mObject_hasAskBox{
        View AskBoxView(Context context);
        void AskBoxUpdate(Context context, View item_view);
        boolean AskBoxCanSave();
        boolean AskBoxCanDelete();}

    public interface mObject_getViewHolder {
        RecyclerView.ViewHolder getViewHolder(Context context, ViewGroup parent);}

    /**
     * Defaults to true; the swipe helper checks it before deleting, so subclasses override it to
     * protect an object.
     */
    public boolean CanBeDeleted(){
        return true;}

    public interface mObject_hasRowAdapter<T extends mObject>{
        mObject_rAdapter<T> getRowAdapter();}

    /**
     * Tries three kinds of removal in a fixed order, and the first that applies ends the method:
     * toggle the archive flag, mark as deleted with an undo Snackbar, or take the object out of
     * its row adapter's list. A mObject_canDl object that is not an mFireStoreDocument gets its
     * flag set and then still falls through to the adapter removal.
     */
    public void DeleteOrMark(Context context){
        try {
            if (this instanceof mObject_canAr){
                mObject_canAr archivable = (mObject_canAr)this;
                // If archiving is refused, the method stops here with no toast and no fallback to
                // deletion.
                if (!archivable.canbear()){return;}
                String toast = "";
                // Only the value 1 counts as archived; any other value is switched to 1.
                if (archivable.getisar() == 1){
                    archivable.setisar((byte)0);
                    toast = "Забрали из архива";
                } else {
                    archivable.setisar((byte)1);
                    toast = "Отправили в архив";
                }
                mCommon.Toast(context, toast);
                return;
            }
            if (this instanceof mObject_canDl){
                ((mObject_canDl)this).setisdl(true);
                if (this instanceof mFireStoreDocument){
                    ((mFireStoreDocument) this).Write();
                    // context must be an Activity; otherwise the cast throws after the deleted
                    // flag is already written, and the catch below shows an alert.
                    mCommon.Snackbar(context, ((Activity)context).getWindow().getDecorView().getRootView(),
                            "Удален: " + this.toString(), "Отменить", ()-> {
                            ((mObject_canDl)this).setisdl(false);
                            ((mFireStoreDocument) this).Write();
                            // The undo action clears the flag and writes the document again.
                            return 0;});
                    return;}
            }
            if (this instanceof mObject_hasRowAdapter){
                mObject_rAdapter rowAdapter = ((mObject_hasRowAdapter) this).getRowAdapter();
                if (rowAdapter != null) {
                    // remove relies on equals, so for id-carrying objects it drops the first list
                    // entry with the same id, not necessarily this instance.
                    rowAdapter.flist.remove(this);
                    rowAdapter.datasSetChanged(false);
                }
            }
        } catch (Exception e) {
            mCommon.AlertET(context, e, "DeleteOrMark");
        }
    }

    public interface mObject_hasName {
        String getname();
        void setname(String _name);}

    public interface mObject_CallBack{
        void Callback(mObject_hasAskBox object);}

    @Override
    public boolean equals(@Nullable Object obj) {
        // Two id-carrying objects are equal by id alone; any other object only to itself.
        if (obj instanceof mObject_hasId && this instanceof mObject_hasId)
            return mCommon.NullCompare(((mObject_hasId) this).getid(),((mObject_hasId) obj).getid())==0;
        else return this == obj;
    }

    @Override
    public int compareTo(mObject object) {
        // A null argument, or a null name or id from either side, counts as equal, so such objects
        // do not reorder.
        if (object == null) return 0;
        if (this.toString() == null || object.toString() == null) return 0;
        return this.toString().compareTo(object.toString());
    }

    @NonNull
    @Override
    public String toString(){
        // getname or getid can return null here, which is why compareTo checks for null strings.
        if (this instanceof mObject_hasName) return ((mObject_hasName) this).getname();
        if (this instanceof  mObject_hasId)return ((mObject_hasId) this).getid();
        return super.toString();}

    @Override
    public int hashCode(){
        try {
            // Checks id before name to match equals, which also compares by id. A null id or name
            // throws inside the try and makes the hash 0.
            if (this instanceof  mObject_hasId)return ((mObject_hasId) this).getid().hashCode();
            if (this instanceof mObject_hasName) return ((mObject_hasName) this).getname().hashCode();
            return super.hashCode();
        } catch (Exception ignore) {
            return 0;}
    }

}
