/*
 * Holds the SDK's log directory in a single shared instance; setLogDir replaces the stored path
 * and creates any missing directories, logging an info line only when mkdirs succeeds.
 */
package com.alritra.alonesdk.internal.log;

import com.alritra.gamesdk.util.Logger;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;

public class LogDirManager {

    private final ConcurrentHashMap<String, ReadWriteLock> fileLocks = new ConcurrentHashMap<>();
    private       File                                     logDir;

    private LogDirManager() {
    }

    public static LogDirManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setLogDir(String logDir) {
        this.logDir = new File(logDir);
        if (!this.logDir.exists()) {
            if (this.logDir.mkdirs()) {
                Logger.info("create sdk log files dir");
            }
        }
    }

    /**
     * Holder class, so the instance is created on the first getInstance call and not when
     * LogDirManager is loaded.
     */
    private static final class InstanceHolder {
        private static final LogDirManager INSTANCE = new LogDirManager();
    }

}
