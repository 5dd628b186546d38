/*
 * Holds the user id placed in the app section of ChivoxDataBase.
 */
package com.syvinix.engine.chivox;

public class ChivoxAppData {
    public String userId;
    public ChivoxAppData(String userId) {
        this.userId = userId;
    }
}
