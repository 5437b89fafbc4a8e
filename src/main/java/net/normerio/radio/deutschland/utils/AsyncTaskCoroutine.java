package net.normerio.radio.deutschland.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground off the main thread, with onPreExecute before it and onPostExecute after
 * it on the main thread.
 */
public abstract class AsyncTaskCoroutine<P, R> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void onPreExecute() {
    }

    public abstract R doInBackground(P... params);

    public void onPostExecute(R result) {
    }

    @SafeVarargs
    public final void execute(P... params) {
        onPreExecute();
        EXECUTOR.execute(() -> {
            R result = doInBackground(params);
            mainHandler.post(() -> onPostExecute(result));
        });
    }
}
