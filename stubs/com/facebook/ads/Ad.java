// Stand-in for the ad SDK's Ad type (no ad network here): what the listener callbacks are given.
package com.facebook.ads;

public interface Ad {
}
