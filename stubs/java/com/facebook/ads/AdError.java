/** Stand-in for the Audience Network SDK's error, handed to onError. */
package com.facebook.ads;

public class AdError {
}
