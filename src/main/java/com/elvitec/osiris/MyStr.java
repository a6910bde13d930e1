/*
 * Stateless string helpers for null-aware comparison, UTF-8 byte counting, numeric and character
 * checks, quoting and joining.
 */
package com.elvitec.osiris;

import android.text.TextUtils;

/**
 * String Functions that are Not Inbuilt in Android/Java
 */
public class MyStr {
    public static boolean cmp(String s1, String s2) {
        // Two nulls count as equal; a null and a non-null never do.
        return (s1 == null) ? (s2 == null) : s1.equals(s2);
    }

    public static boolean cmpIgnoreCase(String s1, String s2) {
        return (s1 == null) ? (s2 == null) : s1.equalsIgnoreCase(s2);
    }

    public static int utf8Length(CharSequence sequence) {
        int count = 0;

        for (int i = 0, len = sequence.length(); i < len; i++) {
            char ch = sequence.charAt(i);

            // Counts UTF-8 bytes per char: up to 0x7F is 1, up to 0x7FF is 2, and anything else is
            // 3. A high surrogate counts 4 for the whole pair and skips its low half. Example:
            // "aé" gives 1 + 2 = 3.
            if (ch <= 0x7F) {
                count++;
            } else if (ch <= 0x7FF) {
                count += 2;

            } else if (Character.isHighSurrogate(ch)) {
                count += 4;
                ++i;

            } else {
                count += 3;
            }
        }

        return count;
    }

    public static boolean isNumeric(String str)
    {
        // At least one digit must end the string: ".5" and "-3" match, but "5." and "1e3" do not.
        return (str != null && str.matches("[-+]?\\d*\\.?\\d+"));
    }

    public static boolean isInt(String str) {
        return isInt(str, 10);
    }

    public static boolean isInt(String str, int radix) {
        if(str.isEmpty()) {
            return false;
        }

        for(int i = 0; i < str.length(); i++){
            // A minus is allowed only at index 0, and "-" alone is false. Digits are checked in
            // the given radix, so "ff" passes with radix 16.
            if(i == 0 && str.charAt(i) == '-') {
                if(str.length() == 1) {
                    return false;

                } else {
                    continue;

                }
            }

            if(Character.digit(str.charAt(i),radix) < 0) {
                return false;

            }
        }
        return true;
    }

    public static boolean isAlphanumeric(String str) {
        try {
            // Only ASCII letters and digits, at least one of them. Null throws inside the try and
            // returns false.
            return str.matches("[A-Za-z0-9]+");

        } catch (Exception e) {
            return false;

        }
    }

    public static String removeSpaces(String str) {
        try {
            return str.replace(" ", "");

        } catch (Exception e) {
            return "";
        }
    }

    public static String convertToQuotedString(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        int maxIndex = str.length() - 1;
        int firstChar = maxIndex >= 0 ? str.charAt(0) : 0;

        // Adds quotes unless the string already starts and ends with one. A lone quote character
        // counts as both and comes back unchanged.
        if ((firstChar != '"') || (str.charAt(maxIndex) != '"')) {
            return '"' + str + '"';
        }

        return str;
    }

    public static String implode(String separator, String... data) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0;i < data.length - 1; i++){
            // Empty or all-space elements are skipped, except the last one, which is always
            // appended trimmed. implode(",", "a", " ", "b") gives "a,b".
            if(!data[i].matches(" *")){
                sb.append(data[i]).append(separator);
            }
        }

        sb.append(data[data.length - 1].trim());

        return sb.toString();
    }
}
