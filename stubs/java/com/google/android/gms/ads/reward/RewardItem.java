/*
 * Stand-in for the Google Mobile Ads library's RewardItem, written for this project: the reward a
 * watched video hands to onRewarded.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
