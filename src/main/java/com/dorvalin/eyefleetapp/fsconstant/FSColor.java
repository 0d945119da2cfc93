/*
 * Named colors as packed ARGB ints, each with full alpha.
 */
package com.dorvalin.eyefleetapp.fsconstant;

public class FSColor {
    public static final int
            blue = 0xFF6ACFF6,
            red = 0xFFF37A80,
            yellow = 0xFFFECF38,
            green = 0xFFADD57C,
            violet = 0xFFD48FBE,
            gray = 0xFFC0BFBF;
}
