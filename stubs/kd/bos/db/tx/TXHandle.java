/*
 * Stand-in for the platform's transaction handle: does nothing.
 */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    public void commit() {
    }

    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
