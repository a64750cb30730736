// Stand-in for SmartAdServer's SASAdElement (the SmartAdServer SDK is not on Maven Central). The
// stand-in views never load an ad, so no SASAdElement is ever made.
package com.smartadserver.android.library.model;

public class SASAdElement {
    SASAdElement() {
    }
}
