/*
 * Stand-in for the Weibo share SDK's share request (the SDK is served by no registry): a the
 * transaction id, b the message.
 */
package com.sina.weibo.sdk.a.a;

public class e {
	public String a;
	public com.sina.weibo.sdk.a.i b;
}
