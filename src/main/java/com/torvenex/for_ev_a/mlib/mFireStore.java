/*
 * Holds one shared Firestore handle and some app-wide static state: counters of document reads,
 * writes and deletes, a forced-offline flag and an optional open write batch. getInstance creates
 * the singleton on first use, and getDatabase fetches FirebaseFirestore on first use and applies a
 * default-built settings object on every call. StartBatch opens a batch that mFireStoreDocument
 * writes pick up through currentbatch. CommitBatch sends that batch and clears the field, so later
 * writes go straight to the database again. Firestore errors are routed through
 * printFireStoreException, which logs a few known codes and passes the rest to mCommon.AlertET.
 */
package com.torvenex.for_ev_a.mlib;

import android.content.Context;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.WriteBatch;

//-----------------------------------------------------------------------------------------

public class mFireStore
    {
    /**
     * Changed only through oneMoreDocument (1 read, 2 write, 3 delete) and read by getDBStats.
     * These are plain static ints and nothing here resets them.
     */
    private static int readCount = 0;
    private static int writeCount = 0;
    private static int deleteCount = 0;

    /**
     * Filled on the first getDatabase call and reused after that.
     */
    private FirebaseFirestore database;

    //-----------------------------------------------------------------------------------------
      
    private static mFireStore instance;

    public static mFireStore getInstance ()
      {
      // The first call creates the instance, and every later call returns that same object.
      if(instance==null) instance = new mFireStore();
      return instance;        
      }

    //-----------------------------------------------------------------------------------------

    public FirebaseFirestore getDatabase()
        {
        if(database==null)database = FirebaseFirestore.getInstance();

        // A Builder with no options set yields default settings. They are applied on every call,
        // not only when the instance is first fetched.
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .build();
        database.setFirestoreSettings(settings);

        return database;
        }

    //-----------------------------------------------------------------------------------------

    public CollectionReference getCollectionByName(String query_name)
        {
        return getDatabase().collection(query_name);
        }

    //-----------------------------------------------------------------------------------------

    public WriteBatch currentbatch=null;

    /**
     * Replaces any batch that is already open. Until CommitBatch runs, Write, UpdateProperty and
     * SetProperty in mFireStoreDocument queue into this batch instead of sending directly.
     */
    public void StartBatch()
        {
        currentbatch = getDatabase().batch();
        }

    /**
     * Requires an open batch from StartBatch, because currentbatch is used here without a null
     * check.
     */
    public void CommitBatch(Context context)
        {
        //- обработчик ошибок
        currentbatch.commit().
                addOnFailureListener(e -> printFireStoreException((FirebaseFirestoreException) e,"CommitBatch") );
        // The field is cleared as soon as commit() is started, so writes made after this point go
        // directly to the server. The commit result arrives later, and only failures are handled.
        currentbatch = null;
        }

    //-----------------------------------------------------------------------------------------

    public static void printFireStoreException(FirebaseFirestoreException e, String action_description)
        {
        // A null error means there is nothing to report. Snapshot listeners pass their error
        // argument here on every event, including events that succeed.
        if (e==null)return;

        // A non-empty description gets a trailing newline so the message starts on its own line,
        // and an empty description stays empty. action_description must not be null.
        if(!action_description.isEmpty()) action_description += "\n";

        // Switches on the numeric value of the Firestore error code. Codes 14, 8 and 7 each log a
        // fixed message through mCommon.Log, and every other code goes to mCommon.AlertET together
        // with the exception.
        switch (e.getCode().value())
            {
            case 14:

                mCommon.Log(action_description + "Нет подключения к сети!");
                break;

            case 8:

                mCommon.Log(action_description + "Превышен допустимый трафик.");
                break;

            case 7:

                mCommon.Log(action_description + "Нет прав.");
                break;

            default:

                mCommon.AlertET(null, e, action_description);
                break;
            }
        }

    //-----------------------------------------------------------------------------------------

    public static void oneMoreDocument(int type)
        {
        // Any type other than 1, 2 or 3 is ignored.
        switch (type)
            {
            case 1: readCount++;break;
            case 2: writeCount++;break;
            case 3: deleteCount++;break;
            }
        }

    /**
     * onoff is -1 to invert, 0 to go online and 1 to go offline, and other values do nothing.
     * forcedOffline and the toast change only in the completion listener, which runs on both
     * success and failure of the network task.
     */
    public static void toggleonofline(Context context,int onoff)
        {

        switch (onoff)
          {

          // Example: when forcedOffline is true, this recurses with 0 and enables the network;
          // otherwise it recurses with 1.
          case -1://invert
          //---------------------------------------------------------------------

            if(forcedOffline) toggleonofline(context,0); else
                              toggleonofline(context,1);
            break;



          //---------------------------------------------------------------------

          case 0: getInstance().getDatabase().enableNetwork().addOnCompleteListener(
                              task ->
                              {
                              forcedOffline = false;
                              mCommon.Toast(context,"OnLine");
                              });
                              break;



          //---------------------------------------------------------------------

          case 1: getInstance().getDatabase().disableNetwork().addOnCompleteListener(
                               task ->
                               {
                               forcedOffline = true;
                               mCommon.Toast(context,"OffLine");
                               });
                               break;
          //---------------------------------------------------------------------

          }
        }

    //-----------------------------------------------------------------------------------------

    private static boolean forcedOffline=false;

    /**
     * Example: after 3 reads and 1 write the result is "readCount = 3\nwriteCount = 1\ndeleteCount
     * = 0\n".
     */
    public static String getDBStats()
      {
      String out = "";
      out += String.format("readCount = %s",readCount);
      out += "\n";
      out += String.format("writeCount = %s",writeCount);
      out += "\n";
      out += String.format("deleteCount = %s",deleteCount);
      out += "\n";
      return out;
      }

    //-----------------------------------------------------------------------------------------
    }
