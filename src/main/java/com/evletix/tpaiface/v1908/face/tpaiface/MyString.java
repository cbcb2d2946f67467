/*
 * Mutable string box ordered by String.compareTo on v; it declares no Comparable, and v must be
 * non-null.
 */
package com.evletix.tpaiface.v1908.face.tpaiface;

public class MyString{
    public String v;
    public MyString(){};
    public MyString(String value) {v=value;}
    public int compareTo(MyString b)
    {
        return MyString.compare(this,b);
    }
    public static int compare(MyString x, MyString y)
    {
        return x.v.compareTo( y.v) ;
    }
    @Override
    public String toString()
    {
        return v.toString();
    }
}
