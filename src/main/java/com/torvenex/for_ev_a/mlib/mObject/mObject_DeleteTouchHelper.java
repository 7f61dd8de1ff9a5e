/*
 * Turns a left or right swipe on a list row into deletion of that row's mObject, after a chain of
 * checks. The object must be an mFireStoreDocument, must allow deletion, must have a non-empty
 * id_2, and no visible lockable fragment may be locked. Each refusal and each finished deletion
 * calls notifyItemChanged, so the swiped row is bound again and slides back. Any exception,
 * including one from a null adapter, ends in an alert.
 */
package com.torvenex.for_ev_a.mlib.mObject;

import android.app.AlertDialog;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.torvenex.for_ev_a.mlib.mCommon;
import com.torvenex.for_ev_a.mlib.mFireStoreDocument;

import java.util.List;

public class mObject_DeleteTouchHelper<E extends mObject> extends ItemTouchHelper.Callback {

    final Context context;
    /**
     * When true, a confirmation dialog runs before DeleteOrMark; when false, the object is deleted
     * straight away.
     */
    final boolean needsConfirmation;
    /**
     * Not set by the constructor; it has to be assigned from within the package before the first
     * swipe.
     */
    RecyclerView.Adapter<?> adapter;

    public mObject_DeleteTouchHelper(Context context, boolean needsConfirmation) {
        this.context = context;
        this.needsConfirmation = needsConfirmation;}

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Drag flags of 0 turn off reordering; both swipe directions do the same thing, and
        // direction is only logged.
        return makeMovementFlags(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT);}

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        try {
            mCommon.Log("Flow", "mObject_DeleteTouchHelper.onSwiped: " + direction);
            if (!(viewHolder instanceof mObject_ViewHolder)) return;
            final mObject object = ((mObject_ViewHolder) viewHolder).obj;
            if (!(object instanceof mFireStoreDocument)) {
                adapter.notifyItemChanged(viewHolder.getAdapterPosition());
                return;}
            if (!object.CanBeDeleted()){
                adapter.notifyItemChanged(viewHolder.getAdapterPosition());
                return;}
            // Records with an empty id_2 are not deleted
            if (((mFireStoreDocument) object).id_2.isEmpty()) {
                adapter.notifyItemChanged(viewHolder.getAdapterPosition());
                return;}

            // Deletion is refused while a visible fragment is locked
            if (context instanceof AppCompatActivity) {
                List<Fragment> fragments = ((AppCompatActivity)context).getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if ((fragment.isVisible())
                            && (fragment instanceof interface_hasLock)
                            && ((interface_hasLock) fragment).isLocked()){
                        mCommon.Toast(context,"Включена блокировка");
                        adapter.notifyItemChanged(viewHolder.getAdapterPosition());
                        return;}
                }
            }
            if (needsConfirmation) {
                new AlertDialog.Builder(context)
                            .setTitle("Удаление")
                            .setMessage("Будет удален: " + object.toString() +"\nВы Уверены?")
                            .setPositiveButton(android.R.string.yes,
                                    (dialogInterface, i) -> {
                                        // DeleteOrMark may archive, soft-delete or remove the
                                        // object, and the row is refreshed afterwards either way.
                                        object.DeleteOrMark(context);
                                        adapter.notifyItemChanged(viewHolder.getAdapterPosition());})
                            .setNegativeButton(android.R.string.cancel,
                                    (dialogInterface, i) -> {
                                        adapter.notifyItemChanged(viewHolder.getAdapterPosition());})
                            // Back or a tap outside runs neither button.
                            .setOnCancelListener(dialogInterface -> adapter.notifyItemChanged(viewHolder.getAdapterPosition()))
                            .show();
                }
            else { object.DeleteOrMark(context); // if(!needsConfirmation)
                   adapter.notifyItemChanged(viewHolder.getAdapterPosition());}
            } catch (Exception e) {
                // Exceptions from any step, including a null adapter or a null id_2, end here as
                // an alert.
                mCommon.AlertET(context, e, "mObject_DeleteTouchHelper.onSwiped");}
            }

        @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Never called for a drag, since getMovementFlags allows no drag directions.
        return false; // не делаем ничего.
    }
}
