/*
 * Keeps an in-memory list of typed Firestore documents, filled either by snapshot listeners or by
 * one-shot gets, and forwards every change to registered observers. Read attaches a query
 * listener, ReadById a document listener and ReadByIdOnce a single get. Each snapshot goes through
 * getEValue, which converts it with dummyE's getFValue and sets the document id. It then goes
 * through Add, which inserts, replaces or removes the item in list by equals and calls callBack.
 * readingIDList holds the ids with a read in progress, so repeated ReadById or ReadByIdOnce calls
 * for the same id are skipped. RemoveEventListeners and Stop detach the listener registrations,
 * but observers stay attached.
 */
package com.torvenex.for_ev_a.mlib;

import com.torvenex.for_ev_a.mlib.mObject.mObject;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * dummyE is a prototype instance that supplies collectionReference and the snapshot conversion.
 * dummyE itself is never put into list; only objects built by getEValue are.
 */
public class mFireStoreCollection <E extends mFireStoreDocument>
    {
    //-----------------------------------------------------------------------------------------
    public final E dummyE;
    /**
     * One registration is added per Read or ReadById call, and RemoveEventListeners removes them
     * all together.
     */
    private final List<ListenerRegistration> listenerRegistrations = new ArrayList<>();
    /**
     * The observers that callBack notifies. attachNotify skips any observer already present by
     * equals.
     */
    private final List<MustBe_Notified<?>> notifiedlisteners = new ArrayList<>();

    /**
     * Matching uses E's equals through indexOf, so an incoming object replaces an existing item
     * only if equals identifies them as the same. Items flagged isdl stay in the list, but getbyid
     * and getbyName skip them.
     */
    public final List<E> list = new ArrayList<>();

    //-----------------------------------------------------------------------------------------

    public mFireStoreCollection(E dummyE)
        {
        this.dummyE = dummyE;
        }

    //-----------------------------------------------------------------------------------------

    private void Add(DocumentSnapshot document)
      {
      // A single document is never treated as a removal. For a missing document getEValue returns
      // null, and Add then still notifies the observers with null.
      try
        { Add(getEValue(document), false); }
      catch (Exception e)
        { mCommon.AlertET(null,e, ""); }
      }

    private void Add(DocumentChange change) {
        try {
            // REMOVED changes take the item out of the list, while ADDED and MODIFIED changes both
            // go through insert-or-replace.
            Add(getEValue(change.getDocument()), change.getType()==DocumentChange.Type.REMOVED);

        }
          catch (Exception e)
              { mCommon.AlertET(null,e, ""); }
      }

    private void Add(E e, boolean delete)
      {
      mCommon.Log("mFireStoreCollection.Add: " + dummyE.getClass().toString().replace("class ru.nornevan.tursplit.c.", "") +
                        ", " + e +
                        ", isdel = " + delete);
        try
            {
            if(e != null)
                {
                // Example: with list [a, b] and an incoming b2 that equals b, i is 1, so b2
                // replaces b at index 1. If e is null, the list is not touched, but the observers
                // are still called with null.
                int i = list.indexOf(e);
                if(delete)
                    {
                    if (i >= 0) list.remove(i);
                    }
                  else
                    {
                    if (i == -1) list.add(e);
                    else list.set(i, e);
                    }
                }
            callBack(e);
            }
      catch (Exception ee)
            { mCommon.AlertET(null,ee, ""); }
      }

    //-----------------------------------------------------------------------------------------

    public interface MustBe_Notified<E extends mObject>
        {
        void Notify(E o);
        }

    /**
     * This method is public so subclasses can override it, as DeleteISDL does. An exception from
     * one observer ends the loop, so the observers after it miss that event.
     */
    public void callBack(E e) {
        try
            {
            for(MustBe_Notified l : this.notifiedlisteners)
                { l.Notify(e); }
            }
        catch (Exception ee)
            {
            mCommon.AlertET(null, ee, "mFireStoreCollection.callBack");
            }
        }


    //-----------------------------------------------------------------------------------------

    private E getEValue(DocumentSnapshot local_document)
      {
      // Returns null for a null snapshot, a snapshot of a missing document, or a failed
      // conversion. getFValue reports its own errors and returns null in those cases.
      if(local_document==null)return null;
      //-=-=--
      try
        {
        if(!local_document.exists()) return null;

        // getFValue builds a new object of dummyE's runtime class, so the unchecked cast to E
        // holds as long as dummyE is an E. The id is set from the snapshot because id_2 is
        // excluded from the stored data.
        E e = (E) dummyE.getFValue(local_document);
        //---
          if(e==null) return null;
          //---

        e.setid(local_document.getId());

        return e;
        }
      catch (Exception ee)
        {
        mCommon.AlertET(null, ee, "Ошибка описания данных в БД.\nПопробуйте обновить программу.\n" +
                                      "ref = " + local_document.getId() +
                                      ", data = " + local_document
                                      );
        return null;
        }
      //-=-=--
      }

    //-----------------------------------------------------------------------------------------

    final List<String> readingIDList = new ArrayList<>();

    /** When set, each query read ends after its first snapshot instead of listening on. */
    public boolean once;


    //-----------------------------------------------------------------------------------------

    public void Read(CollectionReference collectionReference)
        {
        Read(dummyE.collectionReference(), "all");
        }

    //-----------------------------------------------------------------------------------------

    public void Read(Query query, String clause)
      {
      // When mCommon.versionIsValid returns false, no listener is registered and nothing is read.
      if (!mCommon.versionIsValid()) return;
      //-----------------
      String description = "mFireStoreCollection.Read " +
                            dummyE.getClass().toString().replace("class ru.nornevan.tursplit.c.", "");

      // A CollectionReference is logged by its path, and any other query by its toString.
      if(query instanceof CollectionReference)
                description +=  ", query = " +  ((CollectionReference)query).getPath();
      else
                description += ", query = " +  query.toString();
      description += ", clause = " + clause;

      mCommon.Log("Fire",description);
      try
        {
        // The registration is stored so that RemoveEventListeners can detach it later.
        listenerRegistrations.add(query.addSnapshotListener(getQueryListener(description)));
        }
      catch(Exception e)
        { mCommon.AlertET(null, e, ""); }
      }

    private EventListener<QuerySnapshot> getQueryListener(String description)
        {
        // The first snapshot reports every matching document as ADDED, and later snapshots carry
        // only the changes. Each change counts as one read. The error, if any, is reported first;
        // a null snapshot then ends the handler.
        return (snapshot, error) ->
          {
          mFireStore.printFireStoreException(error, description);
          if (snapshot == null) return;
          //-=-=--
          for (DocumentChange change : snapshot.getDocumentChanges())
            { mFireStore.oneMoreDocument(1); Add(change); }
          // When once is set, the first snapshot detaches every listener of this collection, not
          // only the listener for this query.
          if (once) RemoveEventListeners();
          };
        }

    //-----------------------------------------------------------------------------------------

    public void ReadById(String id)
        {
        mCommon.Log("Fire", "mFireStoreCollection.ReadById, query = " +
                dummyE.getClass().toString().replace("class ru.nornevan.tursplit.c.","") +
                " where id = " + id
                );
        // An id with a read already in progress is skipped. The id leaves the list on the first
        // snapshot or on an error, but the listener stays registered and keeps delivering updates.
        if(readingIDList.contains(id))return;
        readingIDList.add(id);
        try
            {
            String description = "mFireStoreCollection.ReadById, query = " +
                    dummyE.getClass().toString().replace("class ru.nornevan.tursplit.c.","") +
                    " where id = " + id;
            listenerRegistrations.add(dummyE.collectionReference().document(id).addSnapshotListener(getDocumentListener(description, id)));
            }
        catch(Exception e)
            { mCommon.AlertET(null, e, ""); }
        }

    //call back
    private EventListener<DocumentSnapshot> getDocumentListener(String description, String id)
        {
        return (document, error) ->
            {
            // On an error the id is removed from readingIDList so that a later ReadById call can
            // try again.
            if (error != null) { mFireStore.printFireStoreException(error, "getDocumentListener: keys = " + description); readingIDList.remove(id); return; }
            //-
            if (document == null) return;
            //-
            mFireStore.oneMoreDocument(1);
            // A snapshot of a missing document still counts as a read and reaches Add. There
            // getEValue returns null, so the observers are called with null.
            Add(document);
            //-
            readingIDList.remove(document.getId());
            };
        }
    //////////////////////////////////////////////////////////////////////////////////////////////

    public void ReadByIdOnce(String id)
        {
        mCommon.Log("Fire", "mFireStoreCollection.ReadByIdOnce, query = " +
                dummyE.getClass().toString().replace("class ru.nornevan.tursplit.c.","") +
                " where id = " + id
                );
        //-
        //пока грузим, добавлять объект не надо
        if(readingIDList.contains(id))return;
        //-
        readingIDList.add(id);
        //-
        try
            {
            String description = "mFireStoreCollection.ReadById, query = " +
                    dummyE.getClass().toString().replace("class ru.nornevan.tursplit.c.","") +
                    " where id = " + id;
            // A single get stores no registration, so RemoveEventListeners does not affect it.
            dummyE.collectionReference()
                    .document(id)
                    .get()
                    .addOnCompleteListener(getOnCompleteListener(description, id));
            }
        catch(Exception e)
            { mCommon.AlertET(null, e, ""); }
        }

    //-call back
    private OnCompleteListener<DocumentSnapshot> getOnCompleteListener(String description, String id)
        {
        return task ->
            {
            // On failure the id leaves readingIDList too, so a later read of it tries again. When
            // the document does not exist the id stays, and later ReadByIdOnce or ReadById calls
            // for that id return immediately.
            if (task.isSuccessful())
                {
                DocumentSnapshot document = task.getResult();
                // The read is counted whether or not the document exists.
                mFireStore.oneMoreDocument(1);
                if (document.exists())
                    {
                    Add(document);
                    readingIDList.remove(document.getId());
                    return;
                    }
                // A subclass can override callbackDocumentNotExists to react to a missing
                // document; the base version only logs.
                callbackDocumentNotExists();
                }
            else
                {
                readingIDList.remove(id);
                mFireStore.printFireStoreException((FirebaseFirestoreException) task.getException(), "getOnCompleteListener: keys = " + description);
                }
            };
        }

    //todo если в разное время запускать несколько ReadById, то пока
    //  одно не отработает до конца, второе не запускается и метод getOnCompleteListener не вызывается
    //----------------------------------------------------------------------------
    public void callbackDocumentNotExists()
        {
        //-- обработка ошибки у всех разная.
        mCommon.Log("Fire","mFireStoreCollection.callbackDocumentNotExists ");
        }

    //-----------------------------------------------------------------------------------------

    public void RemoveEventListeners()
        {
        mCommon.Log("Fire", "mFireStoreCollection.RemoveEventListeners " + dummyE.getClass().toString().replace("class ru.nornevan.tursplit.c.", ""));
        try
            {
            // Each removed registration stops its snapshots. Any exception is swallowed without a
            // message, and if one is thrown partway through the loop the list is not cleared.
            for (ListenerRegistration lr : listenerRegistrations)
                {
                lr.remove();
                }
            this.listenerRegistrations.clear();
            }
        catch(Exception e)
            { /*на каждой активити, на onstop, на каждой активити...*/ }
        }

    //-----------------------------------------------------------------------------------------

    public void Stop()
        {
        mCommon.Log("Fire", "mFireStoreCollection.Stop " + dummyE.getClass().toString().replace("class ru.nornevan.tursplit.c.",""));
        try
            {
            // Clears the local data, the Firestore listeners and the ids waiting for them.
            // notifiedlisteners are kept.
            this.list.clear();
            this.readingIDList.clear();
            RemoveEventListeners();
            }
        catch(Exception e)
            { mCommon.AlertET(null, e, ""); }
        }

    //-----------------------------------------------------------------------------------------

    public E getbyid(String id)
      {
      // A linear scan of list. Null items are skipped, and items flagged isdl are treated as
      // absent.
      if(id == null) return null;
      //-------
      for(E o :this.list )
        { if(o==null) continue;
          //-
          if(!o.getisdl() && id.equals(o.getid())) return o; }
      return null;
      }

    //-----------------------------------------------------------------------------------------

    public E getbyName(String name)
        {
        if(name == null) return null;
        //-------
        for(E o :this.list )
            {
            // Every item must implement mObject_hasName. An item that does not is reported through
            // AlertET and skipped, and the scan continues.
            if (!(o instanceof mObject.mObject_hasName))
                {
                mCommon.AlertET(null,new mException("getbyName",o.getClass() + " - " + o + " should be  mObject_hasName"), "" );
                continue;
                }

            if(!o.getisdl() && name.equals(((mObject.mObject_hasName)o).getname())) return o;
            }
        return null;
        }

    //-----------------------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------

    public void attachNotify(MustBe_Notified<?> l)
        {
        // An observer that is already attached (by equals) is not added a second time.
        if(! notifiedlisteners.contains(l))notifiedlisteners.add(l);
        mCommon.Log("Fire","mFireStoreCollection.attachNotify: o = " + this + ", l = " + notifiedlisteners);
        }


    public void detachNotify(MustBe_Notified<?> l)
        {
        // Removes the first observer equal to l; detaching an observer that is not attached does
        // nothing.
        notifiedlisteners.remove(l);
        mCommon.Log("Fire","mFireStoreCollection.detachNotify: o = " + this + ", l = " + notifiedlisteners);
        }

    //-----------------------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------

    public void DeleteISDL()
        {
        // A throwaway collection whose callBack deletes every delivered document with dl = true.
        // It reads once, so documents marked dl = true later are left alone.
        mFireStoreCollection<E> fdc = new mFireStoreCollection<E>(this.dummyE)
            {
            @Override
            public void callBack(E e)
                {
                if (e == null) return;
                //-
                if(e.isdl) {e.DeletePermanently();}
                //-
                }

            };
        //-
        fdc.once = true;
        fdc.Read(fdc.dummyE.collectionReference().whereEqualTo("dl",true),"query: isdl = true");
        }

    //-----------------------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------

    public void DeleteAll(boolean permanently)
        {
        // Acts only on the items currently in list, and list itself is not edited here. Permanent
        // deletion removes each server document, while the other branch flags each item dl and
        // rewrites the whole object. Any change to list arrives later through active listeners.
        for(E o: this.list )
            if(permanently) o.DeletePermanently();
            else { o.setisdl(true); o.Write(); }
        }

    //-----------------------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------
    }
