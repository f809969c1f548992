/*
 * Keeps the key count as a single int in the app's shared preferences. Both reading and writing go
 * through the same preference key, and a missing value counts as zero.
 */
package wallpaper;

import android.content.Context;

import app.wallpaper.SharedPrefs;

/** The user's keys (coins), stored under "c1". A reward ad adds one, an unlock spends one. */
public class CoinWallet {

    public static int getCoins(Context context) {
        return SharedPrefs.getPreferences(context).getInt("c1", 0);
    }

    /** Adds amount, or spends it when negative. */
    public static void addCoins(Context context, int amount) {
        // Reads the current value and then writes the sum; for example, 0 plus 1 stores 1, and 1
        // plus -1 stores 0. No bound is checked, and apply() writes to disk in the background.
        SharedPrefs.getPreferences(context).edit().putInt("c1", getCoins(context) + amount).apply();
    }
}
