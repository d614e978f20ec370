/*
 * Holds the current address picks as static strings shared across screens; the names start as
 * prompt text and the codes start empty.
 */
package com.solveren.employeetrackerlocation;

public class Ph {

    public static String GENDER = "Set Gender";
    public static String PROVINCE = "Set Province";
    public static String MUNICIPALITY = "Set Municipality";
    public static String BARANGAY = "Set Barangay";
    public static String PROVINCECODE = "";
    public static String MUNICIPALITYCODE = "";
    public static String BARANGAYCODE = "";

}
