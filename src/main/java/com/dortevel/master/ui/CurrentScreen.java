package com.dortevel.master.ui;

/**
 * Marks that the splash has found the app's data in place (AppGlobals.currentScreen).
 */
public class CurrentScreen {
}
