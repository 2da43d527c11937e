/*
 * Declares an empty class with no fields, methods or superclass.
 */
package com.lanrovio.highway.activity;

public class RoadListViewActivity {
}
