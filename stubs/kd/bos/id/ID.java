/* Stand-in of the form platform (see README): hands out new record ids. */
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public class ID {
    private static final AtomicLong NEXT = new AtomicLong(1_000_000_000L);

    public static long genLongId() {
        return NEXT.incrementAndGet();
    }
}
