// A stand-in for the Facebook SDK's ShareContent (sign-in and share service), written for this project: the base of shared content.
package com.facebook.share.model;

public abstract class ShareContent {
}
