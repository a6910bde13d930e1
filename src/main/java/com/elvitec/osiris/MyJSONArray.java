/*
 * Overrides JSONArray.remove so that removing leaves this array unchanged.
 */
package com.elvitec.osiris;

import org.json.JSONArray;

public class MyJSONArray extends JSONArray {

        /**
         * Returns a copy of this array without the element at the given position.
         */
        @Override
        public Object remove(final int position) {
            final JSONArray arrCopy = new JSONArray();

            for (int i = 0, size = length(); i < size; i++) {
                // A position out of range matches no index, so every element is copied. An element
                // whose get throws is skipped silently.
                if (i != position) {
                    try {
                        arrCopy.put(get(i));
                    } catch (Exception e) {}
                }
            }

            return arrCopy;
        }
    }
