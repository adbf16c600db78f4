// Stand-in for the AdMob SDK (com.google.ads, an ad service): only what the app calls. It shows no ad.
package com.google.ads;

public interface Ad {
}
