// Stand-in for the engine (Cocos2d-x, org.cocos2dx.lib): the game's base Activity. It has no GL
// render thread and no native script engine: the content is a plain FrameLayout where the game's GL
// view would sit, and work given to runOnGLThread runs at once on the calling thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

    private static Cocos2dxActivity sContext;

    protected FrameLayout mFrameLayout;

    /** The running game activity; null before the first onCreate. */
    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);
    }

    /** Script calls must run on the engine's GL thread; the stand-in's GL thread is the caller's. */
    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
