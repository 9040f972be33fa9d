/*
 * Records uncaught exceptions in a crash log file and then ends the process. After register()
 * installs the single instance as the default handler, each uncaught throwable goes to
 * handleCrash. That writes device and account fields, the stack trace and each cause in turn to
 * <logDir>/crash/<millis>.log under the BiLogReporter log directory. If that file is written, or
 * no earlier handler was captured, the process exits; otherwise the crash goes to the handler that
 * was installed before register() ran.
 */
package com.alritra.alonesdk.internal.exception;

import android.text.TextUtils;

import com.alritra.alonesdk.internal.config.ConfigProvider;
import com.alritra.alonesdk.internal.log2.BiLogReporter;
import com.alritra.alonesdk.internal.login.AccountStore;
import com.alritra.gamesdk.StringKeys;
import com.alritra.gamesdk.util.Logger;
import com.alritra.gamesdk.util.NetworkUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 捕获sdk崩溃信息，保存在crash文件夹中
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * The handler that was the default when register() ran, kept so crashes this class could not
     * log still reach it.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return CrashHandlerHolder.instance;
    }

    /**
     * Must run before crashes can be caught; it reads the current default first so the previous
     * handler is kept when this one replaces it.
     */
    public void register() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Writes one key=value line per field at the top of the crash file, before any stack trace.
     */
    private void writeDeviceInfo(PrintWriter pw) {
        pw.println("cloud_id="
                + ConfigProvider.getChannelConfig().getCloudId());
        pw.println("event_time=" + String.valueOf(System.currentTimeMillis()));
        pw.println("user_id=" + AccountStore.getInstance().getUserId());
        pw.println("game_id=" + ConfigProvider.getChannelConfig().getGameId());
        pw.println("client_id_init=" + ConfigProvider.getConfigs().getClientId());
        pw.println("client_id_pkg=" + ConfigProvider.getString(StringKeys.ConfigIds.ty_clientId));
        pw.println("device_id=" + ConfigProvider.getDataConfig().getDeviceId());
        pw.println("network_type="
                + String.valueOf(NetworkUtils.getNetworkType(ConfigProvider
                .getContext())));
        pw.println("phone_maker=" + ConfigProvider.getDataConfig().getPhoneMaker());
        pw.println("phone_model=" + ConfigProvider.getDataConfig().getPhoneModel());
        pw.println("phone_carrier=" + ConfigProvider.getDataConfig().getPhoneCarrier());
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        boolean handled = handleCrash(throwable);
        // A written log file ends the process here without calling the previous handler; only a
        // failed write with a previous handler present is passed on.
        if (!handled && defaultHandler != null) {
            Logger.info("crash handled by default handler " + defaultHandler.getClass().getName());
            defaultHandler.uncaughtException(thread, throwable);
        } else {
            exitApp();
        }
    }

    private boolean handleCrash(Throwable throwable) {
        // A null throwable counts as unhandled, so it goes to the previous handler if there is
        // one.
        if (throwable == null) return false;
        Logger.error("crash", " uncaughtException");
        Logger.error(throwable.getMessage(), throwable);
        String crashLogFile = writeCrashLog(throwable);
        Logger.debug("crash log : " + crashLogFile);
        // Success means the crash file was written; writeCrashLog returns null when it was not.
        return !TextUtils.isEmpty(crashLogFile);
    }

    private String writeCrashLog(Throwable throwable) {
        String logDir = BiLogReporter.getInstance().getLogDir();
        if (logDir == null) return null;
        File root = new File(logDir);
        // Null comes back when the log directory is not set or cannot be created. A missing crash
        // subfolder is only logged, and the FileWriter failure is then caught below.
        if (!root.exists()) {
            boolean result = root.mkdirs();
            if (!result) return null;
        }
        File file = new File(logDir + File.separator + "crash",
                System.currentTimeMillis() + ".log");
        if (!file.getParentFile().exists()) {
            boolean result = file.getParentFile().mkdirs();
            if (result) Logger.info("create crash log files dir");
        }
        try {
            FileWriter fileWriter = new FileWriter(file);
            PrintWriter pw = new PrintWriter(fileWriter);
            writeDeviceInfo(pw);
            // The top trace goes first, then a blank line; the loop prints each cause's own trace,
            // each followed by a blank line, until getCause returns null.
            throwable.printStackTrace(pw);
            pw.println();
            throwable = throwable.getCause();
            while (throwable != null) {
                throwable.printStackTrace(pw);
                pw.println();
                throwable = throwable.getCause();
            }
            // Flushing and closing pushes the buffered text into the file before the process
            // exits; an exception while opening or closing the file returns null instead.
            pw.flush();
            fileWriter.flush();
            pw.close();
            fileWriter.close();
        } catch (Exception e) {
            Logger.error("write crash log failed !", e);
            return null;
        }
        return file.getAbsolutePath();
    }

    private void exitApp() {
        Logger.info("crash exit");
        System.exit(0);
    }

    /**
     * The holder class delays creating the single instance until getInstance first touches it, and
     * class initialization runs that creation once.
     */
    private static final class CrashHandlerHolder {
        private static final CrashHandler instance = new CrashHandler();
    }
}
