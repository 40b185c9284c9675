/*
 * Stand-in for androidx.work (WorkManager), which is served only as AARs that need their own
 * generated R classes and manifest merging. It holds only the members this app calls.
 */
package androidx.work;

/** The parameters WorkManager hands to each worker it creates. */
public final class WorkerParameters {
}
