// A stand-in for ShareSDK's OnekeyShare (social sharing service), written for this project: the
// app only creates it.
package cn.sharesdk.onekeyshare;

public class OnekeyShare {
}
