/*
 * Holds process-wide mutable static strings for the chosen agency, department, division, section
 * and position labels, along with their ID fields, which start empty.
 */
package com.solveren.employeetrackerlocation;

public class Company {

    public static String AGENCY = "Set Type of ID";
    public static String DEPARTMENT = "Set Department";
    public static String DIVISION = "Set Division";
    public static String SECTION = "Set Section";
    public static String POSITION = "Set Position";
    public static String SECTIONID = "";
    public static String AGENCYID = "";
    public static String DEPARTMENTID = "";
    public static String DIVISIONID = "";

}
