/*
 * Declares an empty public class with no fields or methods.
 */
package com.qualatra.pill.drawer;

public class NavigationDrawer {

}
