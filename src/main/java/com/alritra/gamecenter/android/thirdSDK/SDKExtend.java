package com.alritra.gamecenter.android.thirdSDK;

import com.alritra.alonesdk.internal.data.network.Result;

import rx.Observable;

/**
 * An extension that runs a named command for the game.
 */
public interface SDKExtend {

    /**
     * Result carries no data, so only its code and message tell the outcome.
     */
    Observable<Result<Void>> command(String sdkName, String command);
}
