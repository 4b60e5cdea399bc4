/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxBitmap: the text helpers that the game's label
 * sizing uses, making a paint for a font and wrapping text by its measured width.
 */
package org.cocos2dx.lib;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxBitmap {
    private static final int HORIZONTAL_ALIGN_RIGHT = 2;
    private static final int HORIZONTAL_ALIGN_CENTER = 3;

    /** An empty text becomes one space, so that it still measures one line. */
    public static String refactorString(final String text) {
        if (text.isEmpty()) {
            return " ";
        }
        return text;
    }

    /** The low four bits of alignment give the horizontal alignment: 1 left, 2 right, 3 center. */
    public static Paint newPaint(final String fontName, final int fontSize, final int alignment) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize);
        Typeface typeface = null;
        if (fontName.endsWith(".ttf")) {
            try {
                typeface = Typeface.createFromAsset(Cocos2dxActivity.getContext().getAssets(), fontName);
            } catch (RuntimeException e) {
                typeface = null;
            }
        }
        paint.setTypeface(typeface != null ? typeface : Typeface.create(fontName, Typeface.NORMAL));
        switch (alignment & 0x0F) {
            case HORIZONTAL_ALIGN_CENTER:
                paint.setTextAlign(Paint.Align.CENTER);
                break;
            case HORIZONTAL_ALIGN_RIGHT:
                paint.setTextAlign(Paint.Align.RIGHT);
                break;
            default:
                paint.setTextAlign(Paint.Align.LEFT);
                break;
        }
        return paint;
    }

    /**
     * Breaks one paragraph into lines no wider than maxWidth: at the last space of a line when it
     * has one, else before the character that does not fit. A line always keeps one character.
     */
    public static List<String> divideStringWithMaxWidth(final String text, final int maxWidth, final Paint paint) {
        List<String> lines = new ArrayList<String>();
        int start = 0;
        while (start < text.length()) {
            int end = start + 1;
            while (end < text.length() && paint.measureText(text, start, end + 1) <= maxWidth) {
                end++;
            }
            if (end < text.length()) {
                int space = text.lastIndexOf(' ', end);
                if (space > start) {
                    end = space;
                }
            }
            lines.add(text.substring(start, end));
            start = end;
            while (start < text.length() && text.charAt(start) == ' ') {
                start++;
            }
        }
        return lines;
    }
}
