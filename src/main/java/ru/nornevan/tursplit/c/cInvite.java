/*
 * Stores an invite as a Firestore document in subcollection "I" of its event, holding a role, an
 * optional kp id and a multi-use flag. The event reference is not stored; getFValueExtra passes it
 * to loaded copies, and both toString and the ask box resolve the kp through its kp reader. The
 * ask box edits kp and role directly through pickers. Its share action writes the invite and
 * passes a generated link to the share helper.
 */
package ru.nornevan.tursplit.c;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torvenex.for_ev_a.mlib.ListHelper;
import com.torvenex.for_ev_a.mlib.mCommon;
import com.torvenex.for_ev_a.mlib.mFireStoreDocument;
import com.torvenex.for_ev_a.mlib.mObject.mObject;
import com.torvenex.for_ev_a.mlib.mObject.mObject_Dialogs;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.PropertyName;

import java.util.Arrays;

import ru.nornevan.tursplit.R;

public class cInvite extends mFireStoreDocument implements mObject.mObject_hasAskBox
{
    @Override
    public CollectionReference collectionReference()
    {return cevent.collectionReference().document(cevent.id_2).collection("I");}

    @Override
    public void getFValueExtra(mFireStoreDocument pt, DocumentSnapshot doc)
    {
        ((cInvite)pt).cevent=cevent;
    }

    /**
     * Invites are always removed permanently instead of being marked.
     */
    @Override
    public void DeleteOrMark(Context ctx)
    {
        DeletePermanently();
    }

    @Exclude
    Event cevent;
    @PropertyName("kp")
    public String kp;

    @PropertyName("mu")
    public boolean mu;

    /**
     * The placeholder Event keeps cevent non-null on instances built without one.
     */
    @Deprecated
    public cInvite(){cevent=new Event();}

    @PropertyName("rl")
    public Event.ROLES rl;

    @Override
    public String toString()
    {
        String ret = id_2 + " - " + Event.ROLES_Text(rl);
        if (cevent != null)
            if (kp != null) {
                cKp pKp = cevent.kpFReader.getbyid(kp);
                if (pKp != null) ret += " (kp: " + pKp.name + ")";
            }
        return ret;
    }

    /**
     * The kp id is kept only for role J; for any other role, or a null kp, kp stays null.
     */
    public cInvite(Event cevent, cKp pKp, Event.ROLES rl)
    {
        this.cevent=cevent;
        if (pKp != null)
            if (rl.equals(Event.ROLES.J))
                kp = pKp.id_2;
        this.rl = rl;
    }

    @Override
    public View AskBoxView(final Context ctx) {
        View v = LayoutInflater.from(ctx).inflate(R.layout.askbox_invite, null);
        TextView askbox_invite_kp = v.findViewById(R.id.askbox_invite_kp);
        TextView askbox_invite_role = v.findViewById(R.id.askbox_invite_role);
        TextView askbox_invite_share = v.findViewById(R.id.askbox_invite_share);
        CheckBox askbox_invite_multi = v.findViewById(R.id.askbox_invite_multi);

        ListHelper l = new ListHelper();
        askbox_invite_kp.setText(l.getString(cevent.kpFReader.getbyid(kp),"Нажмите чтобы выбрать"));
        askbox_invite_role.setText(Event.ROLES_Text(rl));
        askbox_invite_multi.setChecked(mu);

        // Choosing an entry sets kp to its id, and a null choice clears it.
        askbox_invite_kp.setOnClickListener(v1 -> new mObject_Dialogs<cKp>(ctx)
        {
            @Override
            protected void callbackS(cKp s) {
                if (s != null) kp = s.id_2; else kp = null;
                askbox_invite_kp.setText(l.getString(s,"Нажмите чтобы выбрать"));
            }
        }.DropDownMenu(v1, cevent.kpFReader.list));


        // The role menu offers A, J, S and N, displays each through ROLES_Text, and maps the
        // chosen key back with ROLES_Value.
        askbox_invite_role.setOnClickListener(v12 -> new mObject_Dialogs<mObject>(ctx)
        {
            @Override
            protected void callbackT(String s) {
                rl = Event.ROLES_Value(s);
                askbox_invite_role.setText(Event.ROLES_Text(rl));
            }
        }.showpMenu_StringSelect(v12,
                Arrays.asList(
                        Event.ROLES.A.toString(),
                        Event.ROLES.J.toString(),
                        Event.ROLES.S.toString(),
                        Event.ROLES.N.toString())
                ,Arrays.asList(
                        Event.ROLES_Text(Event.ROLES.A),
                        Event.ROLES_Text(Event.ROLES.J),
                        Event.ROLES_Text(Event.ROLES.S),
                        Event.ROLES_Text(Event.ROLES.N))));

        // AskBoxUpdate runs first so the multi-use flag is current. The invite is written unless
        // its role is N. The shared text holds the event name, the kp name when kp resolves, and
        // the Share link.
        askbox_invite_share.setOnClickListener(v1 -> {
            AskBoxUpdate(ctx,v);
            if (rl != Event.ROLES.N) Write();
            Share s = new Share(cevent,null,cevent.kpFReader.getbyid(kp),this);
            String txt = "";
            txt += "Соревнование: " + cevent.name + "\n";
            if (cevent.kpFReader.getbyid(kp) != null) txt += "ТК: " + cevent.kpFReader.getbyid(kp).name + "\n";
            mCommon.UpdateShare(ctx,"Tursplit v" + mCommon.VersionName(ctx),txt + s.genLink());
        });

        return v;
    }

    /**
     * Only mu is read from the view; kp and rl have already been updated by their pickers.
     */
    @Override
    public void AskBoxUpdate(Context ctx, View v) {
        CheckBox askbox_invite_multi = v.findViewById(R.id.askbox_invite_multi);
        mu = askbox_invite_multi.isChecked();
    }

    /**
     * The ask box never reports that it can save; in this class, the share click is the path that
     * writes the invite.
     */
    @Override
    public boolean AskBoxCanSave() {
        return false;}

    @Override
    public boolean AskBoxCanDelete() {
        return true;
    }


}
