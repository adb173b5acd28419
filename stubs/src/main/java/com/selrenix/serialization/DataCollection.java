// Stand-in for the maker's serialization library (not available): another name of DeepCopier.
package com.selrenix.serialization;

import com.selrenix.serialization.data.Data;

public class DataCollection extends DeepCopier {

    public Data addCopy(Data data) {
        return copy(data);
    }
}
