package com.duapps.ad.adapter;

import com.duapps.ad.base.LogHelper;

/**
 * The ad logger under the adapter's name.
 */
final class AdLog extends LogHelper {
}
