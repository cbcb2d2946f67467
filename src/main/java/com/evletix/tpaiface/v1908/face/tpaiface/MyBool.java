/*
 * Mutable boolean box that orders false before true and prints its value; v stays null after the
 * no-arg constructor, so it must be set first.
 */
package com.evletix.tpaiface.v1908.face.tpaiface;

public class MyBool implements Comparable<MyBool> {
    public Boolean v;
    public MyBool(){};
    public MyBool(boolean value) {v=value;}
    @Override
    public int compareTo(MyBool b)
    {
        return MyBool.compare(this,b);
    }
    public static int compare(MyBool x, MyBool y)
    {
        return (x.v ==y.v )?0: (x.v?1:-1) ;
    }
    @Override
    public String toString()
    {
        return v.toString();
    }
}
