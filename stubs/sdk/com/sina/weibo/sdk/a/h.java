/*
 * Stand-in for the Weibo share SDK's web page object (the SDK is served by no registry): a media
 * object with g, the default text.
 */
package com.sina.weibo.sdk.a;

public class h extends a_2 {
	public String g;
}
