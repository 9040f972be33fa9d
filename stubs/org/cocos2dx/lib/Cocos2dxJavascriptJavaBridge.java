// Stand-in for the engine (Cocos2d-x, org.cocos2dx.lib): the Java-to-script bridge. There is no
// script engine; every string handed to evalString is recorded in order, and evaluated() returns
// what the script got so far.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {

    private static final List<String> sEvaluated = Collections.synchronizedList(new ArrayList<String>());

    /** Runs the script string; returns 1 (success) as the engine does for an evaluated string. */
    public static int evalString(String value) {
        // Any thread works here; the engine's needs the GL thread.
        sEvaluated.add(value);
        return 1;
    }

    /** A copy of every script string evaluated since the process started, oldest first. */
    public static List<String> evaluated() {
        synchronized (sEvaluated) {
            return new ArrayList<String>(sEvaluated);
        }
    }
}
