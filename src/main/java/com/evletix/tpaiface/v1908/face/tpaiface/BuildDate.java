/*
 * Build timestamp constant, in the digit pattern noted beside it.
 */
package com.evletix.tpaiface.v1908.face.tpaiface;

public class BuildDate {
    //  yyyyMMddHHmmss
    public static final String BUILD_DATE = "20190814000000";
}
