/*
 * Wraps one editable string as an mObject and uses it as both the display text and the name.
 * AskBoxView fills a label and an edit field from text, and AskBoxUpdate reads the field back into
 * text. The ask box offers neither delete nor save.
 */
package com.torvenex.for_ev_a.mlib.mObject;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ru.nornevan.mlibrary.R;

public class mObject_Text extends mObject implements mObject.mObject_hasAskBox, mObject.mObject_hasName {
    public String text;
    
    public mObject_Text() {
    }

    public mObject_Text(String text) {
        this.text = text;
    }

    @Override
    public View AskBoxView(Context context) {
        View view = View.inflate(context,R.layout.askbox_text, null);
        TextView ltext = view.findViewById(R.id.askbox_label);
        EditText etext = view.findViewById(R.id.askbox_text);
        ltext.setText("Название: ");
        etext.setText(text);
        return view;
    }

    @Override
    public void AskBoxUpdate(Context context, View view) {
        EditText etext = view.findViewById(R.id.askbox_text);
        text = etext.getText().toString();
    }

    @Override
    public String toString() {
        return text;
    }

    @Override
    public String getname() {
        return text;
    }

    @Override
    public void setname(String name) {
        text = name;
    }

    /**
     * Hash of the text, or 0 when it is null, so objects that compare equal here hash alike.
     */
    @Override
    public int hashCode() {
        return text == null ? 0 : text.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        try {
            // Compares toString against any object's toString, so another type with the same
            // string also counts as equal; a null text or a null argument throws inside and yields
            // false.
            return (toString().equals(obj.toString()));
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean AskBoxCanDelete() {
        return false;
    }

    @Override
    public boolean AskBoxCanSave() {
        return false;
    }
}
