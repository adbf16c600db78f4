// Stand-in for Google Analytics (com.google.analytics.tracking.android): only what the app calls. It sends nothing.
package com.google.analytics.tracking.android;

public class Tracker {
	public void setCampaign(String campaign) {
	}

	public void setReferrer(String referrer) {
	}
}
