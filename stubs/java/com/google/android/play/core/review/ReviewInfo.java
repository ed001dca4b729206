// Stand-in for Play in-app review's ReviewInfo, which is not here (see ReviewManager).
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
