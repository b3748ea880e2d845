// Stand-in for the Facebook SDK share: holder of the share result.
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
