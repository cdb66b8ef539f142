/*
 * Runs one job as two steps: start spawns a new thread on every call that runs doInBackground,
 * then posts onPostExecute to a handler on the main looper. A subclass overrides both steps and
 * can keep its result in its own fields between them.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs doInBackground on a worker thread, then onPostExecute on the main thread unless cancelled.
 */
public class AsyncLoader {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so a cancel from any thread is seen by the posted check. It only skips
     * onPostExecute and never stops doInBackground, and it is never reset, so later starts of the
     * same instance are skipped too.
     */
    private volatile boolean cancelled = false;

    public AsyncLoader(Context context) {
    }

    protected void doInBackground() {
    }

    protected void onPostExecute() {
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                doInBackground();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            onPostExecute();
                        }
                    }
                });
            }
        }).start();
    }

    public void cancel() {
        cancelled = true;
    }
}
