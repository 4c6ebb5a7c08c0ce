package com.dortevel.master.base;

/**
 * Base of the tab screens: the same screen life as a database screen (components, background,
 * updateView), shown as a page of a tab host.
 */
public class BaseScreen extends BaseScreen2 {
}
