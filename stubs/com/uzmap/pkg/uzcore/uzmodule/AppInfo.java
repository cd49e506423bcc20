/*
 * Stand-in for the app engine's description of the running app, handed to each ApplicationDelegate.
 */
package com.uzmap.pkg.uzcore.uzmodule;

public class AppInfo {
}
