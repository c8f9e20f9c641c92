/*
 * Declares no fields or methods, so it holds no state or behavior.
 */
package com.zalroro.minevid.dtlTraders.utils.handlers;

public class UpdateHandler {
}
