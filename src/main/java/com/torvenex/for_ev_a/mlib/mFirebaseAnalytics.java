/*
 * Sends one Firebase Analytics event whose string parameters are passed as alternating name and
 * value arguments. Any error, such as an odd argument count that leaves a name without a value, is
 * swallowed and the event is not logged.
 */
package com.torvenex.for_ev_a.mlib;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class mFirebaseAnalytics {

    public static void LogEvent(Context context,String eventName, String... paramsNamesAndValues )
        {
        try
          {
          Bundle b = new Bundle();
          for(int i=0;i<paramsNamesAndValues.length;i+=2)
            b.putString(paramsNamesAndValues[i],paramsNamesAndValues[i+1]);
          FirebaseAnalytics.getInstance(context).logEvent(eventName,b);
          }
        catch (Exception e)
          { }
        }

    }
