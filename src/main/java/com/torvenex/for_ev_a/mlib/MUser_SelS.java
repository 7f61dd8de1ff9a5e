/*
 * Edits a map of user id to access rule in a dialog. ListBoxS wraps each map entry in a
 * MUser_SelS, shows the entries in a filterable RecyclerView and, on save, turns them back into a
 * map with unmakeList. readList then loads the full user records asynchronously. Tapping an entry
 * picks a new rule from selList, and the add button searches users to append. selList is shared by
 * every entry, and index 0 counts as the default rule.
 */
package com.torvenex.for_ev_a.mlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.torvenex.for_ev_a.mlib.mObject.CardDecorator;
import com.torvenex.for_ev_a.mlib.mObject.mObject;
import com.torvenex.for_ev_a.mlib.mObject.mObject_Dialogs;
import com.torvenex.for_ev_a.mlib.mObject.mObject_rAdapter;
import com.google.firebase.firestore.Query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.nornevan.mlibrary.R;

public class MUser_SelS extends mObject implements mObject.mObject_hasId  {
    /**
     * Starts as a placeholder built from a bare id in makeList and is swapped for the loaded user
     * in readList's callback.
     */
    mUser mouser;
    public String rule;
    List<String> selList;
    public MUser_SelS(){}
    public MUser_SelS(mUser mouser0, String sel, List<String> selList0){ mouser=mouser0; rule=sel; selList=selList0;}
    
    @Override
    public String getid() {
        // Without a user there is no id, so getid returns null.
        if(mouser==null) return null;
        return mouser.getid();
    }
    
    @Override
    public void setid(String id_) {
    }
    
    /**
     * True when rule is the first entry of selList or is not in it at all: with ["none","read"],
     * "none" gives 0 and "x" gives -1, both default, while "read" gives 1.
     */
    public boolean isDefaultRule(){
        return selList.indexOf(rule) <=0;
    }
    @Override
    public String toString(){
        return(mouser.toString()+" - "+rule);
    }
    
    public static List<MUser_SelS> makeList(final Map<String,String> users, List<String> selList){
        List<MUser_SelS> s = new ArrayList<MUser_SelS>();
        for (Map.Entry<String, String> entry : users.entrySet()) {
            // Each map key becomes a placeholder mUser, and every entry shares the same selList.
            s.add(new MUser_SelS(new mUser(entry.getKey()), entry.getValue(),  selList));
        }
        return s;
    }
    
    public static void readList(List<MUser_SelS> s, final mObject_rAdapter<MUser_SelS> adapter){
        // Each finished read calls callBack, which swaps the placeholder for the loaded user
        // wherever equals matches and then redraws the whole list.
        mFireStoreCollection<mUser> users=new mFireStoreCollection<mUser>( new mUser()){
            @Override
            public void callBack(mUser user) {
                for(MUser_SelS sel:s){
                    if(sel.mouser.equals(user))
                        sel.mouser=user;
                }
                adapter.datasSetChanged();
            }
        };
        for(MUser_SelS sel:s){
            // One read is issued per entry, so the adapter refreshes once for each user that
            // arrives.
            users.ReadByIdOnce(sel.mouser.getid());
        }
    }
    public static Map<String,String> unmakeList(List<MUser_SelS> s, List<String> selList){
        Map<String,String> l = new HashMap<>();
        for(MUser_SelS sel:s){
            // Default and unknown rules are left out, so saving drops entries whose rule is index
            // 0 or absent from selList.
            if(selList.indexOf(sel.rule) <=0) continue;
            l.put(sel.mouser.id_2, sel.rule);
        }
        return l;
    }
    
    public interface CallBakS{
        void callback(Map<String,String> users);
    }
    
    public static void ListBoxS(final Context mContext, final Map<String, String> users, final List<String> selList, final  CallBakS callBak, final boolean readOnly){
        try{
            // mContext must be an Activity; a finishing Activity gets no dialog.
            if (((Activity) mContext).isFinishing()) return;
            final List<MUser_SelS> flist=makeList(users, selList);
            mCommon.Log("Flow", "MUser_SelS.ListBoxS: map = "+users+", selList = "+ selList);
            LayoutInflater layoutInflaterAndroid =LayoutInflater.from(mContext);
            View listBoxView = layoutInflaterAndroid.inflate(R.layout.common_listbox, null);
            AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(mContext);
            alertDialogBuilderUserInput.setView(listBoxView);
            alertDialogBuilderUserInput.setCancelable(false);
            final EditText listBoxText = listBoxView.findViewById(R.id.common_listbox_search_text);
            RecyclerView rcv=listBoxView.findViewById(R.id.common_listbox_recyclerview);
            final mObject_rAdapter<MUser_SelS> rAdapter_=new mObject_rAdapter<>(mContext,flist,new MUser_SelS_HolderGenerator());
            // In read-only mode taps do nothing; otherwise the chosen rule replaces item.rule, and
            // a null choice means the menu was dismissed.
            rAdapter_.onClick= item -> {
                if(readOnly) return;
                new mObject_Dialogs<mObject>(mContext){
                    @Override
                    public void callbackT(String s) {
                        if(s==null) return;
                        item.rule=s;
                        rAdapter_.datasSetChanged(item);
                    }
                }.showpMenu_StringSelect(listBoxText, selList);
            };
            readList(flist, rAdapter_);
            
            // Cancel reports null, while Save reports the filtered map built from the adapter's
            // current list.
            alertDialogBuilderUserInput.setNegativeButton(R.string.cancelbutton, (dialog, id) -> callBak.callback(null));
            alertDialogBuilderUserInput.setPositiveButton(R.string.savebutton, (dialog, id) -> callBak.callback(unmakeList(rAdapter_.flist, selList)));
            AlertDialog alertDialog = alertDialogBuilderUserInput.create();
            rAdapter_.noAdd=true;
            rAdapter_.AttachToView(mContext, rcv,new CardDecorator(Color.rgb(240,240,240)), null);
            Button addButton=listBoxView.findViewById(R.id.common_listbox_button_add);
            if( !readOnly){
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final mFireStoreCollection<mUser> ulist = new mFireStoreCollection<mUser>(new mUser() );
                        ulist.list.addAll(mUser.uList.list);
                        final mObject_Dialogs<mUser> od= new mObject_Dialogs<mUser>(mContext){
                            @Override
                            protected void callbackS(mUser s) {
                                if(s==null) return;
                                // The probe uses selList.get(0), while new entries get
                                // selList.get(1), so selList needs at least two entries. The toast
                                // says the user is already in the list.
                                if (flist.contains(new MUser_SelS(s, selList.get(0), selList ))) {
                                    mCommon.Toast(mContext,"Уже есть в списке");
                                    return;
                                }
                                flist.add(new MUser_SelS(s, selList.get(1), selList));
                                rAdapter_.datasSetChanged();
                            }
    
                            @Override
                            public void ListBoxTextChanged(CharSequence s) {
                                super.ListBoxTextChanged(s);
                                if(s==null) return;
                                if(!s.toString().matches(".*[@]+.*[.]+.*")) return;
                                Query query= ulist.dummyE.collectionReference().whereEqualTo("ml", s.toString()).limit(1);
                                ulist.Read(query, "query: ml = "+s );
                            }
                        };
                        od.listBoxPlusButtonNoAddButton =true;
                        // Query results arrive in ulist, and attaching od lets it refresh its list
                        // box as they come.
                        ulist.attachNotify(od);
                        rAdapter_.datasSetChanged();
                        od.ListBox(ulist.list, mUser.class, mObject_Dialogs.LISTBOXTPES.SELECT, null);
                    }
            });}
            listBoxText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    rAdapter_.getFilter().filter(s.toString());
                    rAdapter_.notifyDataSetChanged();
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void afterTextChanged(Editable s) {}
            });
            alertDialog.show();
        }catch (Exception e){
            // BadTokenException means the window is already gone, so it is silenced; any other
            // failure is shown to the user.
            if(!(e instanceof WindowManager.BadTokenException)) mCommon.AlertET(mContext, e,"");}
    }
}
