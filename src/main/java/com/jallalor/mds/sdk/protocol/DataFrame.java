/*
 * Holds one parsed data-stream frame as an id and its value bytes. Each is wrapped in a Field that
 * is set once and read through getValue.
 */
package com.jallalor.mds.sdk.protocol;

/**
 * 数据流结果中的一帧: 数据流项的编号与其值的字节
 */
public class DataFrame {
    private final Field<Integer> id;
    private final Field<byte[]> payload;

    public DataFrame(int id, byte[] payload) {
        this.id = new Field<>(id);
        this.payload = new Field<>(payload);
    }

    public Field<Integer> getId() {
        return id;
    }

    public Field<byte[]> getPayload() {
        return payload;
    }

    /**
     * Only this package can create a Field, because its constructor is package-private.
     */
    public static class Field<T> {
        private final T value;

        Field(T value) {
            // The array is stored as given, so later changes to the caller's array show through
            // getValue.
            this.value = value;
        }

        public T getValue() {
            return value;
        }
    }
}
