/*
 * An ArrayList of Person with no added members, used as personList.
 */
package com.evletix.tpaiface_doublerecording;

import java.util.ArrayList;

public class PersonList extends ArrayList<Person> {
}
