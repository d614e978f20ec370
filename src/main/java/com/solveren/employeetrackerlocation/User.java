/*
 * Static fields shared by all screens hold the signed-in employee's details; an empty EMPID means
 * an expired session and JAV "0" selects scanned locations.
 */
package com.solveren.employeetrackerlocation;

public class User {
        public static String FIRSTNAME, MIDDLENAME, LASTNAME;
        public static String EMPID, PASSWORD, CONTACTNUMBER, BUSNUMBER, POSITION, LOC, DEPTID, ADMIN, JAV, VERSION = "2.2";
        public static String PICKUP, DROPOFF, TRIP, MAINTRIPID, BUSAFFILIATE, GATENAME, GATELOCATION, LIMITEDEDITION;
        public static String ANNOUNCEID = "";
        public static String ANNOUNCEID2 = "";
}
