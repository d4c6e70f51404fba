/*
 * Wraps one MIDP record store opened by name for reading, overwriting and appending byte records.
 * Every RecordStoreException is swallowed, so callers see null from readRecord, 0 from addRecord
 * and no effect from writeRecord.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class RecordStorage
{
      private RecordStore store;
      private String storeName;

      public RecordStorage(String name)
      {
          super();
          try
          {
              this.storeName = name;
              // Created if absent. If opening fails, store stays null and the calls below read
              // nothing and store nothing.
              this.store = RecordStore.openRecordStore(this.storeName, true);
          } catch(RecordStoreFullException savexception) { }
          catch (RecordStoreException ioe) { }

      }

      /**
       * Returns null when the store is missing or the read fails, for example on an unknown id.
       */
      public final byte[] readRecord(int recordId)
      {
          byte data[] = null;
          if (this.store == null) return data;
          try
          {
              data = this.store.getRecord(recordId);
          } catch(RecordStoreFullException loadexception) { }
          catch(RecordStoreException loadexception) { }

          return data;
      }

     public final void writeRecord(int recordId, byte data[], int offset, int length)
     {
          if (this.store == null) return;
          try
          {
              // Always writes from index 0 of data, so offset is ignored.
              this.store.setRecord(recordId, data, 0, length);
          } catch(RecordStoreFullException savexception) { }
          catch (RecordStoreException ioe) { }

     }

     /**
      * Returns the new record id. 0 means nothing was added, since RMS ids start at 1.
      */
     public final int addRecord(byte data[], int offset, int length)
     {
         int id = 0;
         if (this.store == null) return id;
         try
         {
              // Copies from index 0 of data, as writeRecord does.
              id = this.store.addRecord(data, 0, length);
         } catch(RecordStoreFullException savexception) { }
         catch (RecordStoreException ioe) { }

         return id;
     }
}
