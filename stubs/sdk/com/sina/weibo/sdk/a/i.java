/*
 * Stand-in for the Weibo share SDK's message (the SDK is served by no registry): a, the media
 * object shared.
 */
package com.sina.weibo.sdk.a;

public class i {
	public a_2 a;
}
