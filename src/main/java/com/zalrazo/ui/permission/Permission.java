/*
 * Holds Android permission name strings as constants on an annotation that, with SOURCE retention,
 * the compiler discards.
 */
package com.zalrazo.ui.permission;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Permission {

    String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";

    String READ_EXTERNAL_STORAGE  = "android.permission.READ_EXTERNAL_STORAGE";
}
