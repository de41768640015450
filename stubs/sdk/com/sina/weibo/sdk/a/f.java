/*
 * Stand-in for one of the Weibo share SDK's media objects (the SDK is served by no registry); its
 * callers only tell it apart by its type.
 */
package com.sina.weibo.sdk.a;

public class f extends a_2 {
}
