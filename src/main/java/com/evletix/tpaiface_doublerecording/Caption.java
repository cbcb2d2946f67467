/*
 * The text of a single caption, kept in a result's CaptionList.
 */
package com.evletix.tpaiface_doublerecording;

public class Caption {
    public String caption_text;
}
