/*
 * Immutable key and value strings, fixed at construction and returned unchanged through
 * AccountPairSource.
 */
package com.bradarex.mvvm.ay;

public class AccountPair implements AccountPairSource {
    private final String key;
    private final String value;

    public AccountPair(String key, String value){
        this.key = key;
        this.value = value;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }
}
