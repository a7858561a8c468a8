/*
 * Stand-in for the salary base layer's row compression: a row serialized, gzipped and Base64-encoded,
 * the form in which the maintenance screen caches its changed rows.
 */
package kd.swc.hsbp.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public class DynamicObjectCompressUtil {

    public static String compressToBase64(DynamicObject row) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            DataStore.write(row, new GZIPOutputStream(bytes));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public static DynamicObject decompressFromBase64(String text) {
        try {
            return (DynamicObject) DataStore.read(new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text))));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
