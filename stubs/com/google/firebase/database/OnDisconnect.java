// Stand-in for the Realtime Database's OnDisconnect: this process never disconnects, so no write is kept or run.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class OnDisconnect {

    public Task<Void> setValue(Object value) {
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
