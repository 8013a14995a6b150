/*
 * Holds static build identifiers: a build number and a timestamp string.
 */
package com.example.user.dotasage;

public class BuildInfo {

    public static int buildNumber = 959;
    public static String buildDate = "06.09.2018 21:35:36";
}
