// Stand-in for the swipe layout library's Attributes (not served by any registry): the open mode of swipe rows.
package com.daimajia.swipe.util;

public class Attributes {
    public enum Mode {
        Single, Multiple
    }
}
