/*
 * Holds the admin permission node as a shared string constant.
 */
package com.zalroro.minevid.dtlTraders.utils;

public class Permissions {
    public static final String ADMIN_PERMISSION = "dtltraders.admin";
}
