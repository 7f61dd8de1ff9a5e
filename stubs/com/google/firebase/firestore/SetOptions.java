// Stand-in for Firestore's SetOptions: the field paths a set() merges into the stored document.
package com.google.firebase.firestore;

import java.util.Arrays;
import java.util.List;

public class SetOptions {

    final List<String> fields;

    private SetOptions(List<String> fields) {
        this.fields = fields;
    }

    public static SetOptions mergeFields(String... fields) {
        return new SetOptions(Arrays.asList(fields));
    }
}
