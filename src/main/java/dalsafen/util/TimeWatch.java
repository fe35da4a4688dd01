package dalsafen.util;

import java.util.concurrent.TimeUnit;

public class TimeWatch {
    long starts;

    public static TimeWatch start() {
        return new TimeWatch().reset();
    }

    public TimeWatch reset() {
        starts = System.nanoTime();
        return this;
    }

    public long time(TimeUnit unit) {
        return unit.convert(System.nanoTime() - starts, TimeUnit.NANOSECONDS);
    }
}
