// Stand-in for the maker's serialization library (not available): another name of DeepCopier.
package com.selrenix.serialization;

import com.selrenix.serialization.data.Data;

public class ChangeSet extends DeepCopier {

    public Data track(Data data) {
        return copy(data);
    }
}
