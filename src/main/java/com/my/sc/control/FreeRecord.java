/*
 * A timestamped entry in the free-record history; equality and hashing use only that time, which
 * the pruning in getFreeRecords relies on.
 */
package com.my.sc.control;

import java.util.Objects;

public class FreeRecord {

    long time;

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        FreeRecord other = (FreeRecord) obj;
        if (time != other.time)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(time);
    }
}
