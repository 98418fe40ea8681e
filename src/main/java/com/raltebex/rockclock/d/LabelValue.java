package com.raltebex.rockclock.d;

/**
 * Groups a text label, a text value and an integer resource id.
 */
public class LabelValue {
    public String label;
    public String value;
    public int resourceId;
}
