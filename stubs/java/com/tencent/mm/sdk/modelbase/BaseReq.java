// Stand-in for the WeChat SDK's request base class, written for this project.
package com.tencent.mm.sdk.modelbase;

/**
 * Empty, unlike the SDK's BaseReq, which has transaction and getType.
 */
public abstract class BaseReq {
}
