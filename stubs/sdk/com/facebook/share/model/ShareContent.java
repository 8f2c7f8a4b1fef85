// Stand-in for the Facebook SDK ShareContent: base of the link and photo contents.
package com.facebook.share.model;

public abstract class ShareContent {
}
