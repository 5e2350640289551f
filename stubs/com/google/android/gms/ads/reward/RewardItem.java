package com.google.android.gms.ads.reward;

/** Stand-in (see MobileAds): what a rewarded video gives. */
public class RewardItem {
	private final String type;
	private final int amount;

	public RewardItem(String type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public String getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}
}
