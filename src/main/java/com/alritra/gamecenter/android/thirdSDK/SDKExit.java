package com.alritra.gamecenter.android.thirdSDK;

/**
 * Leaves the game or the account of a third-party SDK.
 */
public interface SDKExit {

    void exitGame();

    /**
     * Ends only the account session; exitGame is the call that leaves the game.
     */
    void logoutAccount();
}
