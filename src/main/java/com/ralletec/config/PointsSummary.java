/*
 * Public-field holder for point totals; status starts at -1, each count at "0".
 */
package com.ralletec.config;

public class PointsSummary {
    public int status = -1;
    public String totalPoints = "0";
    public String usedPoints = "0";
    public String remainPoints = "0";
}
