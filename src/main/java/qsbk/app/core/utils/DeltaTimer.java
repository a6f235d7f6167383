/*
 * Measures milliseconds since construction on the boot clock, which is monotonic and keeps
 * counting during sleep.
 */
package qsbk.app.core.utils;

import android.os.SystemClock;

public class DeltaTimer {

    private final long mStartTime = SystemClock.elapsedRealtime();

    public long getDelta() {
        return SystemClock.elapsedRealtime() - mStartTime;
    }
}
