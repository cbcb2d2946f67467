/*
 * Mutable integer box ordered by the difference of values, so 3 against 5 gives -2; v must be set
 * first.
 */
package com.evletix.tpaiface.v1908.face.tpaiface;

public class MyInt implements Comparable<MyInt> {
    public Integer v;
    public MyInt(){};
    public MyInt(int value) {v=value;}
    @Override
    public int compareTo(MyInt b)
    {
        return MyInt.compare(this,b);
    }
    public static int compare(MyInt x, MyInt y)
    {
        return x.v - y.v;
    }
    @Override
    public String toString()
    {
        return v.toString();
    }
}
