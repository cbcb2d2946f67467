/*
 * An ArrayList of Caption with no added members, used as captionList.
 */
package com.evletix.tpaiface_doublerecording;

import java.util.ArrayList;

public class CaptionList extends ArrayList<Caption> {
}
