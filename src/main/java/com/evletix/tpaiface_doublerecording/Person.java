/*
 * A person's name, ID number and gender; toString joins them with commas.
 */
package com.evletix.tpaiface_doublerecording;

public class Person {
    public String name;
    public String idNo;
    public String gender;

    @Override
    public String toString() {
        return String.format("%s,%s,%s", name, idNo, gender);
    }
}
