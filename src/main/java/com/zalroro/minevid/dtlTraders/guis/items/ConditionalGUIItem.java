/*
 * Declares an empty class with no fields, methods or supertype.
 */
package com.zalroro.minevid.dtlTraders.guis.items;

public class ConditionalGUIItem {

}
