/*
 * Walks the format's specifiers with one regex and replaces each in a SpannableStringBuilder copy,
 * so spans outside the specifiers keep their place; the result is frozen as a SpannedString.
 */
package de.cyreno.android.libs.common_ui.ui.helper;

import android.text.SpannableStringBuilder;
import android.text.SpannedString;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String.format for styled text: the spans of the format and of the arguments are kept.
 */
public final class SpanFormatter {

    /** %[index$][flags][width][.precision]conversion */
    private static final Pattern FORMAT_SPECIFIER = Pattern.compile("%(?:(\\d+)\\$)?([-#+ 0,(<]*\\d*(?:\\.\\d+)?)([a-zA-Z%])");

    private SpanFormatter() {
    }

    /**
     * A plain %s (or %1$s) takes the argument with its spans; any other specifier is formatted by
     * String.format.
     */
    public static SpannedString format(CharSequence format, CharSequence... args) {
        final SpannableStringBuilder out = new SpannableStringBuilder(format);
        final Matcher matcher = FORMAT_SPECIFIER.matcher(format);
        // Matcher positions refer to format, not out, so each is moved by shift, the length change
        // so far; replacing "%s" (2 chars) with "Bob" (3) makes shift 1.
        int shift = 0;
        int nextArg = 0;

        while (matcher.find()) {
            final String conversion = matcher.group(3);
            final CharSequence replacement;
            if (conversion.equals("%")) {
                replacement = "%";
            } else if (conversion.equals("n")) {
                replacement = "\n";
            } else {
                // An explicit index such as 2$ is one-based and does not advance nextArg; an index
                // past args throws ArrayIndexOutOfBoundsException.
                final int argIndex = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : nextArg++;
                final CharSequence arg = args[argIndex];
                // Only a bare s keeps spans; "%-10s" goes through String.format, which returns a
                // plain String.
                if (conversion.equals("s") && matcher.group(2).isEmpty()) {
                    replacement = arg;
                } else {
                    replacement = String.format("%" + matcher.group(2) + conversion, arg);
                }
            }

            out.replace(matcher.start() + shift, matcher.end() + shift, replacement);
            shift += replacement.length() - (matcher.end() - matcher.start());
        }

        return new SpannedString(out);
    }
}
