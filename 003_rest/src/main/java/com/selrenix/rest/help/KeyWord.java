/*
 * Holds a keyword with an integer priority; the empty constructor leaves keyword null and priority
 * zero.
 */
package com.selrenix.rest.help;

import com.selrenix.rest.data.AutoSeriFuzData;

public class KeyWord extends AutoSeriFuzData{
    public String keyword;
    public int priority;

    public KeyWord() {
    }

    public KeyWord(String keyword, int priority) {
        this.keyword = keyword;
        this.priority = priority;
    }
}
