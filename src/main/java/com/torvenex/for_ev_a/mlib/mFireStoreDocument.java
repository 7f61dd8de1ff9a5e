/*
 * Base class for objects stored as Firestore documents. Each subclass names its collection, and
 * the Firestore mapper fills the public fields. The document id is kept out of the stored data,
 * and the deletion flag is stored under the field name dl. getFValue turns a snapshot into a new
 * instance of the subclass, and Reference resolves the document id, allocating one first if
 * needed. Write, UpdateProperty and SetProperty send data into the open mFireStore batch if there
 * is one, or straight to the database otherwise, and each counts as one write. DeletePermanently
 * removes the server document and reports the outcome through optional callbacks.
 */
package com.torvenex.for_ev_a.mlib;

import com.torvenex.for_ev_a.mlib.mObject.mObject;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.IgnoreExtraProperties;
import com.google.firebase.firestore.PropertyName;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * Fields in stored documents that have no matching member are ignored on read, without a warning.
 */
@IgnoreExtraProperties
abstract public class mFireStoreDocument extends mObject implements mObject.mObject_hasId, mObject.mObject_canDl
    {

    @Exclude
    public String id_2;
    /**
     * Stored under dl, which is the field that DeleteISDL filters on.
     */
    @PropertyName("dl")
    public boolean isdl;

    @Override @Exclude public String getid() {return id_2;}
    @Override @Exclude public void setid(String id_2) {this.id_2=id_2;}

    @Override @Exclude public boolean getisdl() {return isdl;}
    @Override @Exclude public void setisdl(boolean isdl){this.isdl = isdl;}

    //---------------------------------------------------------------------------------------------

    public abstract CollectionReference collectionReference();

    public mFireStoreDocument getFValue(DocumentSnapshot document)
      {
      mFireStoreDocument out=null;
      try
        {
        // toObject builds a new instance of the runtime subclass, not of this abstract base, so
        // the subclass needs a public no-argument constructor.
        out =  document.toObject(this.getClass());
          // Runs after mapping, with the same snapshot, so a subclass can fill fields the mapper
          // cannot; the base version does nothing. If this call throws, the object already mapped
          // is still returned.
          getFValueExtra(out,document);
          //даже если дата null ,  toObject  вытаскивает String поля, и в них прописывает null
          //если при этом в базе поле не содержит строку,  то бросит exception

        }
      catch (Exception e)
          {
          mCommon.AlertET(null, e , "getFValue");
          }

      //-------
      return out;

      }

    public void getFValueExtra(mFireStoreDocument o,DocumentSnapshot ds){}

    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    //if doesn't exist - create
    public DocumentReference Reference()
      {
        try
            {
            CollectionReference rcollection = collectionReference();
            String id = getid();
            DocumentReference rdocument;

            if (id == null || id.isEmpty())
                {
                rdocument = rcollection.document();
                setid(rdocument.getId());
                }
              else
                {
                rdocument = rcollection.document(id);
                }

            return rdocument;
            }

        catch (Exception e)
          { mCommon.AlertET(null,e, ""); return null; }
      }

    //---------------------------------------------------------------------------------------------

    public void Write()
      {
        mCommon.Log("Fire", "mFireStoreDocument.Write " + this);
        try { WriteData( Reference() ); }
        catch (Exception e)
          { mCommon.AlertET(null,e, ""); }
      }

    public void WriteData(DocumentReference dr)
        {
        mCommon.Log("Fire", "mFireStoreDocument.WriteData " + dr + ", " + this);
        // While a batch is open, the set is queued and reaches the server only on CommitBatch;
        // otherwise it is sent at once. A set without merge replaces the whole stored document.
        // The counter rises when the write is issued, not when it is confirmed.
        if (mFireStore.getInstance().currentbatch != null) {
            mFireStore.getInstance().currentbatch.set(dr, this);
        } else
            dr.set(this);
        mFireStore.oneMoreDocument(2);
        }

    //---------------------------------------------------------------------------------------------

    public void UpdateProperty(String propnames,Object propValue )
        {
        mCommon.Log("Fire", "mFireStoreDocument.UpdateProperty " + this + ", propnames = " + propnames + ", propValue = " + propValue);
        try
            {
            DocumentReference dr = Reference();
            // update fails if the document does not exist yet, and propnames is treated as a
            // single field path.
            if (mFireStore.getInstance().currentbatch != null)
                { mFireStore.getInstance().currentbatch.update(dr, propnames, propValue); }
              else
                dr.update(propnames, propValue);
            mFireStore.oneMoreDocument(2);
            }
        catch (Exception e)
            { mCommon.AlertET(null,e, ""); }
        }

    public void SetProperty(String propnames, Object propValue)
      {
      mCommon.Log("Fire", "mFireStoreDocument.SetProperty " + this + ", propnames = " + propnames + ", propValue = " + propValue);
      try
        {
        DocumentReference dr = Reference();
        Map<String, Object> docData = new HashMap<>();
        docData.put(propnames, propValue);

        // mergeFields limits the write to that one field, so the other stored fields are kept.
        // Unlike update, this creates the document if it is missing.
        if (mFireStore.getInstance().currentbatch != null)
            {
            mFireStore.getInstance().currentbatch.set(dr, docData, SetOptions.mergeFields(propnames));
            }
          else
            dr.set(docData, SetOptions.mergeFields(propnames));
        mFireStore.oneMoreDocument(2);
        }
          catch (Exception e)
              { mCommon.AlertET(null,e, "");     }
      }

    //---------------------------------------------------------------------------------------------

    public void DeletePermanently()
       {
        DeletePermanently(null, null);
        }

    public void DeletePermanently(Runnable success, mCommon.Runnable_withException failure){
        mCommon.Log("Fire", "mFireStoreDocument.DeletePermanently " + this);
        try
        {
            CollectionReference cr = collectionReference();
            String id = getid();
            // Without an id there is no document to delete, so the method returns without running
            // either callback and without counting a delete.
            if (id == null || id.isEmpty()) return;
            // The callbacks run asynchronously. Before failure runs, the exception is placed in
            // its exception field. The delete is counted when it is requested.
            cr.document(id).delete()
              .addOnSuccessListener(result -> {if(success!=null)success.run();})
              .addOnFailureListener((Exception e) -> {
                  if( failure != null) {
                      failure.exception = e;
                      failure.run();
                      }});
            mFireStore.oneMoreDocument(3);
        }
        catch (Exception e)
            {
            mCommon.AlertET(null, e, "");
            }

        }
    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------

    }
