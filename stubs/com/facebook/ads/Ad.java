// Stand-in for the Facebook Audience Network Ad: the type the listener callbacks receive.
package com.facebook.ads;

public interface Ad {
}
