package com.alritra.alonesdk.util;

/**
 * 标记接口,没有成员
 */
public interface AloneMarker {
}
