import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;

/**
 * The game's saved settings: records of one MIDP record store, opened for each read or write and
 * closed again. The MIDP class is named in full, as its name is this one's.
 */
public class RecordStore {

    /** Name of the MIDP record store */
    private String name;

    public RecordStore(String name) {
        this.name = name;
    }

    /**
     * Return record id, or null while it doesn't exist yet (or the store can't be read).
     */
    public byte[] readRecord(int id) {
        javax.microedition.rms.RecordStore store = null;
        try {
            // Opening creates the store on the first run.
            store = javax.microedition.rms.RecordStore.openRecordStore(name, true);
            return store.getRecord(id);
        } catch (RecordStoreException e) {
            // InvalidRecordIDException, the record not yet written, is one of these.
            return null;
        } finally {
            close(store);
        }
    }

    /**
     * Set record id to data, adding it when it doesn't exist yet.
     */
    public void writeRecord(int id, byte[] data) {
        javax.microedition.rms.RecordStore store = null;
        try {
            store = javax.microedition.rms.RecordStore.openRecordStore(name, true);
            try {
                store.setRecord(id, data, 0, data.length);
            } catch (InvalidRecordIDException e) {
                // Records are numbered from 1 in the order they are added, so in the game's own
                // store the first one added is record 1.
                store.addRecord(data, 0, data.length);
            }
        } catch (RecordStoreException e) {
            // Without a store the setting lasts only until the game ends.
        } finally {
            close(store);
        }
    }

    private void close(javax.microedition.rms.RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException e) {
                // Nothing was left to write.
            }
        }
    }
}
