// Stand-in for the Facebook SDK share: content given to the share dialog.
package com.facebook.share.model;

public abstract class ShareContent {
}
