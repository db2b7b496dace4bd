/*
 * Returns a copy of a styled text in which every span of one style class is replaced by a
 * converted span that keeps the original's start, end and flags.
 */
package com.quatalor.core.utilities;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

public class RichTextUtils {
    public static <A extends CharacterStyle, B extends CharacterStyle> Spannable replaceAll(Spanned original, Class<A> sourceType, SpanConverter<A, B> converter) {
        SpannableString result = new SpannableString(original);
        // getSpans also returns spans whose classes extend sourceType, so those are converted too.
        A[] spans = result.getSpans(0, result.length(), sourceType);

        for (A sourceSpan : spans) {
            int start = result.getSpanStart(sourceSpan);
            int end = result.getSpanEnd(sourceSpan);
            int flags = result.getSpanFlags(sourceSpan);
            // The old span is removed first, so the new span takes its exact range.
            result.removeSpan(sourceSpan);
            result.setSpan(converter.convert(sourceSpan), start, end, flags);
        }

        return result;

    }

    /**
     * @param <T> Source CharacterStyle class
     * @param <V> Target CharacterStyle class
     */
    public interface SpanConverter<T extends CharacterStyle, V extends CharacterStyle> {
        V convert(T source);
    }
}
