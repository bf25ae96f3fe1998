package com.torvoto.ViewHelper;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads the app's fonts from assets once and hands out the cached Typeface by index.
 */
public class CustomFontsLoader {

    private static final String[] FONT_PATHS = {"fonts/Roboto-Regular.ttf"};
    private static final Typeface[] fonts = new Typeface[FONT_PATHS.length];

    public static Typeface getTypeface(Context context, int fontIndex) {
        if (fonts[fontIndex] == null) {
            fonts[fontIndex] = Typeface.createFromAsset(context.getAssets(), FONT_PATHS[fontIndex]);
        }
        return fonts[fontIndex];
    }
}
