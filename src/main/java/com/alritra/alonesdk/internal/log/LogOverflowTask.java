/*
 * Rx action that logs a critical "task overflow" notice carrying the message field set before it
 * runs.
 */
package com.alritra.alonesdk.internal.log;

import com.alritra.gamesdk.util.Logger;

import rx.functions.Action0;

class LogOverflowTask implements Action0 {

    String message;

    @Override
    public void call() {
        Logger.critical("write bi log task overflow. abort! [" + message + "]");
    }
}
