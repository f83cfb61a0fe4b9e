package com.TelvaFen.Utills;

/**
 * Server addresses and values that the screens hand to one another. The addresses come from the
 * system property "telvafen.api" (the backend's base URL, ending in "/"), so a run or a test can
 * point the app at the backend on this machine.
 */
public class ApiConstants {
    public static String BaseUrlMain = System.getProperty("telvafen.api", "http://localhost:8080/");
    /** The form API: one URL, the operation travels as a form field. */
    public static String BaseUrl = BaseUrlMain + "api";
    public static String mcode;
    public static String deviceid;
    public static String PidData;
}
