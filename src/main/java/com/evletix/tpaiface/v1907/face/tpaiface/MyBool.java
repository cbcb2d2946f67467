/*
 * Mutable boxed boolean used for setting flags, comparable with false ordered before true.
 */
package com.evletix.tpaiface.v1907.face.tpaiface;

public class MyBool implements Comparable<MyBool> {

    public Boolean v;

    public MyBool() {}

    public MyBool(boolean _v) {
        this.v = _v;
    }

    public int compareTo(MyBool b) {
        return compare(this, b);
    }

    public static int compare(MyBool x, MyBool y) {
        // Equal values give 0; otherwise true gives 1 and false gives -1.
        return (x.v==y.v)?0:(x.v?1:-1);
    }

    public String toString() {
        return v.toString();
    }
}
