/*
 * Generic mutable box for one KeyInterface key; the key stays null until the constructor or setKey
 * supplies one.
 */
package com.selrenix.rest.crypt;

public class KeyHolder<T extends KeyInterface> {
    

    private T key;
    
    public KeyHolder(){
        
    }

    public void setKey(T value) {
        key = value;
    }

    public KeyHolder(T value){
        
        key = value;
        
    }
    public T getKey() {
        return key;
    }

}
