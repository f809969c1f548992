/*
 * Names the fragment-result channel for unlock requests and the bundle key that holds the target
 * page position.
 */
package com.rallarel.wallpaper.open;

/**
 * The unlock request that ActivityOpen sends to its pages: the position to unlock under
 * POSITION_KEY. The pages' reports go back under ActivityOpen.requestKey.
 */
public class ResultKeys {
    public static final String REQUEST_KEY = "rk_unlock";
    public static final String POSITION_KEY = "rk_position";
}
