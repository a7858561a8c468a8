/*
 * Stand-in for the platform's database: rows kept in memory by entity, in id order. Reads and
 * writes work on copies, made by a serialization round trip. It also keeps the journal of the
 * operations that ran, which tests and the example may read.
 */
package kd.bos.orm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class DataStore {
    private static final Map<String, TreeMap<Long, DynamicObject>> ROWS = new HashMap<>();
    private static final List<String> JOURNAL = new ArrayList<>();
    private static long lastId = 100000L;

    public static synchronized DynamicObject[] query(String entity, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject row : rows(entity).values()) {
            if (filters == null || Arrays.stream(filters).allMatch(filter -> filter.match(row))) {
                found.add(copy(row));
            }
        }
        return found.toArray(new DynamicObject[0]);
    }

    public static synchronized DynamicObject[] load(String entity, Object[] pks) {
        List<DynamicObject> found = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject row = rows(entity).get(Long.valueOf(pk.toString()));
            if (row != null) {
                found.add(copy(row));
            }
        }
        return found.toArray(new DynamicObject[0]);
    }

    /** Stores copies of the rows; a row whose id is 0 first gets a new id, written back on it. */
    public static synchronized void save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            long id = row.getLong("id");
            if (id == 0L) {
                id = ++lastId;
                row.set("id", id);
            }
            lastId = Math.max(lastId, id);
            rows(row.getDataEntityType().getName()).put(id, copy(row));
        }
    }

    public static synchronized void delete(String entity, Object[] pks) {
        for (Object pk : pks) {
            rows(entity).remove(Long.valueOf(pk.toString()));
        }
    }

    public static synchronized void clear() {
        ROWS.clear();
        JOURNAL.clear();
    }

    public static synchronized void journal(String line) {
        JOURNAL.add(line);
    }

    /** One line per operation that ran: key, entity, pks and success. */
    public static synchronized List<String> getJournal() {
        return new ArrayList<>(JOURNAL);
    }

    /** Writes a value to the stream by Java serialization. */
    public static void write(Serializable value, OutputStream stream) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(stream)) {
            out.writeObject(value);
        }
    }

    /** Reads a value written by write(). */
    public static Object read(InputStream stream) throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(stream)) {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }

    private static DynamicObject copy(DynamicObject row) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            write(row, bytes);
            return (DynamicObject) read(new ByteArrayInputStream(bytes.toByteArray()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static TreeMap<Long, DynamicObject> rows(String entity) {
        return ROWS.computeIfAbsent(entity, key -> new TreeMap<>());
    }
}
