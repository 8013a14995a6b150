// Stand-in for Google Mobile Ads, which no registry here serves: the reward handed to a listener.
package com.google.android.gms.ads.reward;

/**
 * Unlike the real interface, this has no getAmount or getType.
 */
public interface RewardItem {
}
