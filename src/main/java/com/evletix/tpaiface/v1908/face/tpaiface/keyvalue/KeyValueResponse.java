/*
 * Parses a response string into a key-value map through KeyValueRequest.to_map and prints it as
 * that map's toString.
 */
package com.evletix.tpaiface.v1908.face.tpaiface.keyvalue;

import java.util.HashMap;

public class KeyValueResponse {

    HashMap<String, String> map = new HashMap<String, String>();

    public boolean parse(String s_response) {
        this.map = KeyValueRequest.to_map(s_response);
        return !map.isEmpty();
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
