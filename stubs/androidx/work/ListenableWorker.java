/*
 * Stand-in for androidx.work (WorkManager), which is served only as AARs that need their own
 * generated R classes and manifest merging. It holds only the members this app calls.
 */
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {

    private final Context context;

    public ListenableWorker(Context context, WorkerParameters params) {
        this.context = context;
    }

    public final Context getApplicationContext() {
        return context.getApplicationContext();
    }

    /** The outcome of one run: success, or retry later. */
    public static final class Result {
        final boolean retry;

        private Result(boolean retry) {
            this.retry = retry;
        }

        public static Result success() {
            return new Result(false);
        }

        public static Result retry() {
            return new Result(true);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Result && ((Result) o).retry == retry;
        }

        @Override
        public int hashCode() {
            return retry ? 1 : 0;
        }
    }
}
