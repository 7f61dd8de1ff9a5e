/*
 * Holds a single editable name and edits it through an ask-box. AskBoxView inflates the dialog
 * layout and fills the name field, and AskBoxUpdate reads that field back into name. Deleting and
 * saving are always allowed, and toString shows the name.
 */
package ru.nornevan.tursplit.c;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.torvenex.for_ev_a.mlib.mObject.mObject;

import ru.nornevan.tursplit.R;

public class cKp_Zasechki extends mObject  implements mObject.mObject_hasAskBox {
    @Override
    public View AskBoxView(Context context) {
        View mView   = LayoutInflater.from(context).inflate(R.layout.askbox_zasechka, null);
        EditText askbox_zasechka_name = mView.findViewById(R.id.askbox_zasechka_name);
        askbox_zasechka_name.setText(name);
        return mView;
    }

    @Override
    public void AskBoxUpdate(Context context, View view) {
        EditText askbox_zasechka_name = view.findViewById(R.id.askbox_zasechka_name);
        // The view must be one built by AskBoxView, because the name is looked up again by the
        // same field id.
        name=askbox_zasechka_name.getText().toString();
    }

    @Override public String toString() {
        return name;
    }
    public String name;

    @Override
    public boolean AskBoxCanDelete() {
        return true;
    }

    @Override
    public boolean AskBoxCanSave() {
        return true;
    }
}
