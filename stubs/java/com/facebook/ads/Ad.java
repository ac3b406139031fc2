/** Stand-in for the Audience Network SDK's ad type, handed to every listener callback. */
package com.facebook.ads;

public interface Ad {
}
