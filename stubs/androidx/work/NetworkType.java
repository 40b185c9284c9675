/*
 * Stand-in for androidx.work (WorkManager), which is served only as AARs that need their own
 * generated R classes and manifest merging. It holds only the members this app calls.
 */
package androidx.work;

public enum NetworkType {
    CONNECTED
}
