/*
 * One ID card found in a frame: outcome, side and its person.
 */
package com.evletix.tpaiface_doublerecording;

public class IDCard {
    public boolean isSuccess;
    public boolean front;       //true 正面
    public Person person;
}
