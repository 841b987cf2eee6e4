// Stand-in for Audience Network's ad error (an ad service, not rebuilt).
package com.facebook.ads;

public class AdError {
}
