package com.alritra.alonesdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alritra.stub.GameServerStub;

import org.cocos2dx.javascript.AppActivity;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.function.Consumer;

/**
 * Starts the app in Robolectric against the game-server stand-in and waits for SDK callbacks.
 */
public final class Host {

    public static GameServerStub server;

    private Host() {
    }

    /** Creates the activity as Android does and points the SDK's servers at a new stand-in. */
    public static AppActivity start() throws IOException {
        // Each start stops the previous server, so only the newest one gets requests and
        // Host.server always names it.
        if (server != null) {
            server.stop();
        }
        server = new GameServerStub();
        // The game API and BI logs both point at the new server before the activity is built, so
        // requests sent during start-up reach it too.
        AloneSdk.getConfigs().updateServer(server.url());
        AloneSdk.getConfigs().setBiLogServer(server.url());
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Runs the call, idling the main looper until its callback answers. */
    public static <T> Answer<T> await(Consumer<Callback<T>> call) {
        // Only for calls that answer through the main looper. For calls that wait on another app,
        // use call and play that app first.
        Answer<T> answer = call(call);
        idleUntil(() -> answer.response != null);
        return answer;
    }

    /** Runs the call; its answer is filled in when the callback comes. */
    public static <T> Answer<T> call(Consumer<Callback<T>> call) {
        final Answer<T> answer = new Answer<>();
        call.accept(new Callback<T>() {
            @Override
            public void call(int status, Response<T> response) {
                // Only the first answer is kept. A later callback for the same call is dropped, so
                // the Answer cannot change under an assert.
                if (answer.response == null) {
                    answer.status = status;
                    answer.response = response;
                }
            }
        });
        return answer;
    }

    public static void idleUntil(java.util.function.BooleanSupplier done) {
        // Fails after 20 seconds (20000 ms) of wall time instead of hanging the run.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer in time");
            }
            // Callbacks posted to the main looper run only when it is idled. The 5 ms sleep gives
            // work on other threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** How many requests the server stand-in received at the path. */
    public static int count(String path) {
        int n = 0;
        // Paths are compared whole, as the server records them, e.g. "open/v5/user/loginBySnsId"
        // with no leading slash.
        for (String p : server.requests()) {
            if (p.equals(path)) {
                n++;
            }
        }
        return n;
    }

    public static final class Answer<T> {
        public int status;
        public Response<T> response;

        /**
         * code() and data() throw NullPointerException before an answer has come.
         */
        public int code() {
            return response.code;
        }

        public T data() {
            return response.data;
        }
    }
}
