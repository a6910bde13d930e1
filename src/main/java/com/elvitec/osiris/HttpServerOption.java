/*
 * Three server-option string constants, a source-only marker annotation, and a private constructor
 * that throws, so the class cannot be instantiated.
 */
package com.elvitec.osiris;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class HttpServerOption {
    public static final String MY_SERVER = "My_Server";
    public static final String OSIRIS_CLOUD = "Osiris_Cloud_Server";
    public static final String OSIRIS_CLOUD_AND_MY_SERVER = "Osiris_Cloud_&_My_Server";

    @Retention(RetentionPolicy.SOURCE)
    public @interface value {}
    private HttpServerOption() {
        throw new AssertionError();
    }
}
