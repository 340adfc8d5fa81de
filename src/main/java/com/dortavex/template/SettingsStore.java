package com.dortavex.template;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * One string per key, kept from one launch to the next in a record store named by the key.
 */
public final class SettingsStore {

    public static void save(String key, String value) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore(key, true);
        try {
            byte[] data = value.getBytes();
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } finally {
            store.closeRecordStore();
        }
    }

    /**
     * The value stored under key, or "" when nothing is.
     */
    public static String load(String key) throws RecordStoreException {
        RecordStore store;
        try {
            store = RecordStore.openRecordStore(key, false);
        } catch (RecordStoreNotFoundException e) {
            return "";
        }
        try {
            return new String(store.getRecord(1));
        } finally {
            store.closeRecordStore();
        }
    }
}
