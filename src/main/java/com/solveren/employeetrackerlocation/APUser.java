/*
 * Static fields carry the access point's session state across screens.
 */
package com.solveren.employeetrackerlocation;

public class APUser {
        public static String APEMPID, APFIRSTNAME, APLASTNAME, APBADGECOUNT;
        public static String APLOCATION, APTEMP, APANSWER, APQUESTIONID;
}
