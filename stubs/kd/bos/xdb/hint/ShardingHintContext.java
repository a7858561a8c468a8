/*
 * Stand-in for the platform's sharding hint: the in-memory store has no shards, so this does nothing.
 */
package kd.bos.xdb.hint;

public class ShardingHintContext implements AutoCloseable {

    public static ShardingHintContext createAndSet(String table, HintCondition condition) {
        return new ShardingHintContext();
    }

    @Override
    public void close() {
    }
}
