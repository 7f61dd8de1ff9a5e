/*
 * Checked exception that carries a name tag, and each constructor logs its arguments through
 * mCommon.Log. The wrapping constructors keep only the localized message, with no cause; for an
 * Error it is also the name.
 */
package com.torvenex.for_ev_a.mlib;

public class mException extends Exception {
    public final String name;
    public mException(String _name, String text) {
        super(text);
        mCommon.Log("new mException: _name = "+_name+", text = "+text);
        name = _name;
    }
        public mException(String _name, Exception ex) {
        super(ex.getLocalizedMessage());
        mCommon.Log("new mException: _name = "+_name+", ex = "+ex);
        name = _name;
    }
    public mException (Error e) {
        super(e.getLocalizedMessage());
        mCommon.Log("new mException: e = "+e);
        name = e.getLocalizedMessage();
    }
}
