/*
 * Stand-in for androidx.work (WorkManager), which is served only as AARs that need their own
 * generated R classes and manifest merging. It holds only the members this app calls.
 */
package androidx.work;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Keeps unique periodic work by name and runs each on one background thread: soon after it is
 * enqueued, then once each period. A run whose network constraint does not hold, or whose worker
 * asks to retry, runs again after the back-off; one that throws waits for the next period.
 */
public final class WorkManager {

    static final long BACKOFF_MS = 30000L;
    private static WorkManager instance;

    private final Context context;
    private final Map<String, PeriodicWorkRequest> work = new HashMap<>();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "WorkManager");
        t.setDaemon(true);
        return t;
    });

    private WorkManager(Context context) {
        this.context = context;
    }

    /** One instance for the application; a new application replaces it and its schedule. */
    public static synchronized WorkManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            if (instance != null) {
                instance.executor.shutdownNow();
            }
            instance = new WorkManager(app);
        }
        return instance;
    }

    public synchronized void enqueueUniquePeriodicWork(String name, ExistingPeriodicWorkPolicy policy,
                                                       PeriodicWorkRequest request) {
        if (work.put(name, request) == null) {
            executor.scheduleAtFixedRate(() -> attempt(name), 0L, request.periodMs, TimeUnit.MILLISECONDS);
        }
    }

    private void attempt(String name) {
        PeriodicWorkRequest request;
        synchronized (this) {
            request = work.get(name);
        }
        boolean again;
        try {
            again = !constraintsHold(request.constraints) || ((Worker) request.workerClass
                    .getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(context, new WorkerParameters())).doWork().retry;
        } catch (Throwable t) {
            again = false; // a failed run waits for the next period
        }
        if (again && !executor.isShutdown()) {
            executor.schedule(() -> attempt(name), BACKOFF_MS, TimeUnit.MILLISECONDS);
        }
    }

    private boolean constraintsHold(Constraints constraints) {
        if (constraints.requiredNetworkType != NetworkType.CONNECTED) {
            return true;
        }
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
