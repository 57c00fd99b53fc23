/*
 * Stand-in for the DU ad network's more-games page: a plain screen.
 */
package com.duapps.ad.games;

import android.app.Activity;

public class MoreGamesActivity extends Activity {
}
