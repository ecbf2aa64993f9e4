/*
 * Two public static Integer tables, nested two and three levels deep, null until some code assigns
 * them.
 */
package com.zenrivik.mpanchang.model.panchang;

import java.util.ArrayList;

public class NumberTables {

    public static ArrayList<ArrayList<Integer>> dayTable;
    public static ArrayList<ArrayList<ArrayList<Integer>>> yearTable;
}
