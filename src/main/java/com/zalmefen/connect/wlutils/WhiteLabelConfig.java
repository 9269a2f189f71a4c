/*
 * Holds static switches for turning the deep link, notification and product features on or off.
 */
package com.zalmefen.connect.wlutils;

/** The parts of the app that this build turns on. */
public class WhiteLabelConfig {
    public static boolean deepLinkEnabled = true;
    public static boolean notificationsEnabled = true;
    public static boolean productsEnabled = true;
}
