/* Stand-in for Google Play In-App Review (com.google.android.play.core.review): only the members PnSDK calls. */
package com.google.android.play.core.review;

public abstract class ReviewInfo {
}
