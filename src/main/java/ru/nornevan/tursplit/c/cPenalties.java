/*
 * A penalty stored as a Firestore document in the owning event's "P" subcollection. It holds a
 * name, a count, a short key and the ids of the control points it applies to, each under a short
 * property name. The event reference is not stored, yet collectionReference and the dialog both
 * need it, so it must be set before either is used. AskBoxView builds the edit form and
 * AskBoxUpdate copies the typed values back, generating a key when none was entered.
 */
package ru.nornevan.tursplit.c;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvenex.for_ev_a.mlib.ListHelper;
import com.torvenex.for_ev_a.mlib.mFireStoreDocument;
import com.torvenex.for_ev_a.mlib.mObject.mObject;
import com.torvenex.for_ev_a.mlib.mObject.mObject_Dialogs;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.PropertyName;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.nornevan.tursplit.R;

public class cPenalties extends mFireStoreDocument  implements mObject.mObject_hasAskBox  {
    @Override
    public CollectionReference collectionReference() {
        // Resolves to the event's document id_2 and its "P" subcollection, so cevent must be
        // non-null here.
        return cevent.collectionReference().document(cevent.id_2).collection("P");
    }
    @PropertyName("nm")
    public String name;
    @PropertyName("cn")
    public float coun;
    @PropertyName("sk")
    public String skey;
    @PropertyName("kl")
    public List<String> kpls=new ArrayList<>();

    @Override
    public void getFValueExtra(mFireStoreDocument ref, DocumentSnapshot doc) {
        ((cPenalties) ref).cevent=cevent;
    }

    /**
     * Excluded, so the event is never written into the penalty's stored fields.
     */
    @Exclude Event cevent;
    public cPenalties(Event cevent){
        this();
        this.cevent=cevent;
    }
    public cPenalties(){}

    @Override public String toString() {
        return skey;
    }

    @Override
    public View AskBoxView(Context context) {
        View mView=LayoutInflater.from(context).inflate(R.layout.askbox_penalties, null);
        EditText askbox_penalties_key=mView.findViewById(R.id.askbox_penalties_key);
        EditText askbox_penalties_name=mView.findViewById(R.id.askbox_penalties_name);
        EditText askbox_penalties_coun=mView.findViewById(R.id.askbox_penalties_coun);
        TextView  askbox_penalties_kp_list=mView.findViewById(R.id.askbox_penalties_kp_list);
        askbox_penalties_key.setText(skey);
        askbox_penalties_name.setText(name);
        // Shows the float as Float.toString renders it, for example 2.0 for 2, which parseFloat in
        // AskBoxUpdate accepts again.
        askbox_penalties_coun.setText(String.format(Locale.ROOT,"%s",coun));
        askbox_penalties_kp_list.setText(new ListHelper().getListString(kpls,cevent.kpFReader,"нажмите чтобы выбрать тк"));
        // The multi-select dialog offers every control point of the event, with the current ones
        // preselected. Its callback replaces kpls at once and refreshes the label, so the
        // selection changes even though AskBoxUpdate never touches kpls.
        askbox_penalties_kp_list.setOnClickListener(view -> {
            new mObject_Dialogs<cKp>(context){@Override protected void callbackM(List<cKp> ret){
                kpls= new ListHelper<cKp>().getListId(ret);
                askbox_penalties_kp_list.setText(new ListHelper().getListString(kpls,cevent.kpFReader,"нажмите чтобы выбрать тк"));
            }}.DropDownMenuMulti(cevent.kpFReader.list,new ListHelper<cKp>().getList(kpls,cevent.kpFReader));
        });

        // All four inputs are disabled when the event forbids editing penalties, but AskBoxUpdate
        // still reads them, so the values shown are written back unchanged.
        if (!cevent.RCanEditPenalties()){
            askbox_penalties_key.setEnabled(false);
            askbox_penalties_name.setEnabled(false);
            askbox_penalties_coun.setEnabled(false);
            askbox_penalties_kp_list.setEnabled(false);
        }

        return mView;
    }

    @Override
    public void AskBoxUpdate(Context context, View dialogContainer) {
        EditText askbox_penalties_key=dialogContainer.findViewById(R.id.askbox_penalties_key);
        EditText askbox_penalties_name=dialogContainer.findViewById(R.id.askbox_penalties_name);
        EditText askbox_penalties_coun=dialogContainer.findViewById(R.id.askbox_penalties_coun);
        name=askbox_penalties_name.getText().toString();
        skey=askbox_penalties_key.getText().toString();
        // An empty or non-numeric count, which parseFloat rejects, leaves the count as it was.
        try {
            coun= Float.parseFloat(askbox_penalties_coun.getText().toString());
        } catch (NumberFormatException ignored) {}
        // An empty key is built from up to three leading characters of the name, then "_" and the
        // count. For example, "Penalty" with a count of 2.5 gives "Pen_2.5", and "ab" with a count
        // of 1 gives "ab_1.0".
        if (skey.isEmpty()) {
            if (name.length()>3){
                skey=name.substring(0,3)+"_"+coun;
            } else {skey=name+"_"+coun;}
        }

    }

    @Override
    public boolean AskBoxCanDelete() {
        return true;
    }

    @Override
    public boolean AskBoxCanSave() {
        return true;
    }
}
