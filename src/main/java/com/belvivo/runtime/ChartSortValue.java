/*
 * Plain holder pairing a value string with a finished flag.
 */
package com.belvivo.runtime;

public class ChartSortValue {
    public String Value;
    public boolean Finished;
}
