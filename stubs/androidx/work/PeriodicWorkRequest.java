/*
 * Stand-in for androidx.work (WorkManager), which is served only as AARs that need their own
 * generated R classes and manifest merging. It holds only the members this app calls.
 */
package androidx.work;

import java.util.concurrent.TimeUnit;

public final class PeriodicWorkRequest {

    final Class<? extends ListenableWorker> workerClass;
    final long periodMs;
    final Constraints constraints;

    PeriodicWorkRequest(Class<? extends ListenableWorker> workerClass, long periodMs, Constraints constraints) {
        this.workerClass = workerClass;
        this.periodMs = periodMs;
        this.constraints = constraints;
    }

    public static final class Builder {
        private final Class<? extends ListenableWorker> workerClass;
        private final long periodMs;
        private Constraints constraints = new Constraints(null);

        public Builder(Class<? extends ListenableWorker> workerClass, long repeatInterval, TimeUnit unit) {
            this.workerClass = workerClass;
            this.periodMs = unit.toMillis(repeatInterval);
        }

        public Builder setConstraints(Constraints constraints) {
            this.constraints = constraints;
            return this;
        }

        public PeriodicWorkRequest build() {
            return new PeriodicWorkRequest(workerClass, periodMs, constraints);
        }
    }
}
