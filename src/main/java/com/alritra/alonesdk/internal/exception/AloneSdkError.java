package com.alritra.alonesdk.internal.exception;

/**
 * 凡是以这个接口结尾的Exception都算作alonesdk内部定义的Exception
 * 这些Exception可捕获，可在外部使用这个来判断错误类型
 */

public interface AloneSdkError {
}
