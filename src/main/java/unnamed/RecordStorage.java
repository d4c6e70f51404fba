package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Thin wrapper over one record store. Every store exception is swallowed, so callers see only the
 * return values.
 */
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

      public final byte[] readRecord(int recordnumber)
      {
          // Returns null when the record cannot be read.
          byte b[] = null;
          if (this.store == null) return b;
          try
          {
              b = this.store.getRecord(recordnumber);
          } catch(RecordStoreFullException loadexception) { }
          catch(RecordStoreException loadexception) { }

          return b;
      }

     public final void writeRecord(int recordnumber, byte b[], int i, int j)
     {
          if (this.store == null) return;
          try
          {
              // Always writes from offset 0, so i is ignored. j is the length.
              this.store.setRecord(recordnumber, b, 0, j);
          } catch(RecordStoreFullException savexception) { }
          catch (RecordStoreException ioe) { }

     }

     public final int addRecord(byte b[], int i, int j)
     {
         // Record ids start at 1, so 0 means the add failed.
         int id = 0;
         if (this.store == null) return id;
         try
         {
              id = this.store.addRecord(b, 0, j);
         } catch(RecordStoreFullException savexception) { }
         catch (RecordStoreException ioe) { }

         return id;
     }
}
