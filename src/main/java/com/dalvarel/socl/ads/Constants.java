/*
 * Integer action codes that AddFavoriteTask switches on. The values must stay distinct, because
 * each one selects exactly one case.
 */
package com.dalvarel.socl.ads;

/**
 * Actions that AddFavoriteTask runs in the background.
 */
public final class Constants {
    public static final int ADD_FAVORITE = 1;
    public static final int DELETE_FAVORITE = 2;
    public static final int ADD_HISTORY = 3;
    public static final int DELETE_HISTORY = 4;
    public static final int UPDATE_TOP_LIST = 5;
}
