/*
 * Holds the coin count parsed from the reply to a page-view report.
 */
package com.easemob.domain;

public class CountC{

    public int scanFm;
}
