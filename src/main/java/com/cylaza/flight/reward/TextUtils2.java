/*
 * Turns JSON arrays and separator-delimited text into string arrays.
 */
package com.cylaza.flight.reward;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

public class TextUtils2 {
    public static String[] toStringArray(JsonValue jsonValue) {
        if (jsonValue == null)
            return null;
        // Each element is read by index as a string; a null value gives null rather than an empty
        // array.
        String[] array = new String[jsonValue.size];
        for (int i = 0; i < array.length; i++)
            array[i] = jsonValue.getString(i);
        return array;
    }

    public static String[] split(String text, String separator) {
        if (text == null)
            return null;
        Array<String> array = new Array();
        boolean ended = false;
        int start = 0;
        while (ended == false) {
            // For example, "a\r\nb\r\n" split on "\n" finds the separator at 2, drops the \r at 1
            // and keeps "a". It then keeps "b", and the empty tail after the last separator is
            // skipped, giving [a, b].
            int index = text.indexOf(separator, start);
            if (index == -1) {
                index = text.length();
                ended = true;
            }
            // a carriage return before the separator is not part of the element
            int end = index;
            if (index > 0 && text.charAt(index - 1) == '\r')
                end--;
            String elem = text.substring(start, end).trim();
            if (!elem.equals(""))
                array.add(elem);
            start = index + separator.length();
        }
        return array.toArray(String.class);
    }
}
