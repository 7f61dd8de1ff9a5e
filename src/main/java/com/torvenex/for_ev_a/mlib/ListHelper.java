/*
 * Helpers that turn mFireStoreDocument lists into id lists, resolve ids back to documents through
 * an mFireStoreCollection, and join documents into one comma-separated display string with a
 * fallback. The two-argument getListString chains getList and the one-argument form, so ids with
 * no matching document are dropped before joining.
 */
package com.torvenex.for_ev_a.mlib;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListHelper <E extends mFireStoreDocument> {

    
    /**
     * Keys come out in the map's own iteration order, so a HashMap gives no stable order.
     */
    public static List<String> getListFromMapK(Map<String,?> _map) {
        List<String> l = new ArrayList<>();
        for(Map.Entry<String, ?> entry : _map.entrySet()) {
            l.add(entry.getKey());
        }
        return l;
    }
    public List<String> getListId(List<E> list){
        List<String> l=new ArrayList<>();
        for (E s:list)
            l.add(s.getid());
        return l;
    }
    
    public List<E> getList(List<String> list_id, mFireStoreCollection<E> mFC){
        List<E> list_=new ArrayList<>();
        for (String id:list_id){
            E s=mFC.getbyid(id);
            // Ids that getbyid cannot resolve are skipped, so the result can be shorter than
            // list_id.
            if(s==null) continue;
            list_.add(s);
        }
        return list_;
    }
    
    public String getListString(List<E> list, String Def){
        // Def is returned only for an empty list; a list holding only nulls yields "" instead.
        if(list.isEmpty()) return Def;
        StringBuilder text= new StringBuilder();
        for (E s:list)
            if(s==null) continue;
            else {
                // While the text is still empty the element replaces it, so empty-string elements
                // add no separator: [a, null, b] gives "a, b".
                if(text.toString().isEmpty())
                    text= new StringBuilder(s.toString());
                else
                    text.append(", ").append(s);
            }
        return text.toString();
    }
    public String getListString(List<String> list_id, mFireStoreCollection<E> mFC, String Def){
        return getListString(getList( list_id,  mFC),Def);
    }
    
    public String getString(E s, String def){
        if(s==null) return def;
        return s.toString();
    }
    
}
