package com.vallevan.m2.sdk.common;

/**
 * 错误码类型标记：Constants 和 ReturnObj 实现它，错误码及其说明见 Constants.getErrCodeMap()
 * Marker for the types that carry M2 error codes; it declares no members.
 */
public interface IErrCode {
}
