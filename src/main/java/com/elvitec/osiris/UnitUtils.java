/*
 * Converts temperatures between Celsius and Fahrenheit using the 1.8 scale factor and 32-degree
 * offset.
 */
package com.elvitec.osiris;

//=========================================================
// Static class used as utility
//=========================================================
public class UnitUtils {

    // Convert Celsius to Fahrenheit and back...
    static float celsiusToFahrenheit(float celsius) {
        // For example 100 °C gives 100 × 1.8 + 32 = 212 °F.
        return (celsius * 1.80f) + 32.0f;
    }

    static float fahrenheitToCelsius(float fahrenheit) {
        return (fahrenheit - 32.0f) / 1.80f;
    }
}
