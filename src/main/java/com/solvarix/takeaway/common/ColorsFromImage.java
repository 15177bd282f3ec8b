/*
 * Holds four int color values, for a sub-header, app bar, status bar and text, as a plain mutable
 * bean: they are set through the four-argument constructor or the setters and read back through
 * the getters, with no validation or derivation.
 */
package com.solvarix.takeaway.common;

public class ColorsFromImage {
    private int subHeaderColor;
    private int appBarColor;
    private int statusBarColor;
    private int textColor;

    /**
     * Leaves all four fields at the int default of 0 until the setters run.
     */
    public ColorsFromImage(){
        // default constructor
    }
    /**
     * All four parameters are int, so swapped arguments still compile; the order is sub-header,
     * app bar, status bar, text.
     */
    public ColorsFromImage(int subHeaderColor,int appBarColor, int statusBarColor, int textColor){
        this.subHeaderColor = subHeaderColor;
        this.appBarColor = appBarColor;
        this.statusBarColor = statusBarColor;
        this.textColor = textColor;
    }

    public int getSubHeaderColor() {
        return subHeaderColor;
    }

    public void setSubHeaderColor(int subHeaderColor) {
        this.subHeaderColor = subHeaderColor;
    }

    public int getAppBarColor() {
        return appBarColor;
    }

    public void setAppBarColor(int appBarColor) {
        this.appBarColor = appBarColor;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public void setStatusBarColor(int statusBarColor) {
        this.statusBarColor = statusBarColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
