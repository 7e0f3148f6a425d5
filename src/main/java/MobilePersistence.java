/*
 * Stores strings as records in one named MIDP record store. openRMS opens or creates the store and
 * must come before writeRMS and readRMSintoStringArray, which do nothing while it is closed.
 * closeRMS closes it, and deleteRMS removes it only while this object has it closed. size and
 * sizeAvailable are refreshed after each call that reaches the store, and exceptions are caught
 * and ignored.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class MobilePersistence
{
   RecordStore rs = null;
   String rms_name;

   int rmsStringSize = 0;
   int size = 0;
   int sizeAvailable = 0;
   boolean rmsReady = false;
   /**
    * Guards every store call; it is set only after openRecordStore succeeds.
    */
   boolean open = false;

   public MobilePersistence(String name)
   {
      rms_name = name;
   }


   public void openRMS()
   {
      try
      {
         if (!open)
         {
            rs =  RecordStore.openRecordStore(rms_name, true);
            open = true;
            size = rs.getSize();
            sizeAvailable = rs.getSizeAvailable();
         }
      }
      catch (Exception e)
      {}
   }

   public void closeRMS()
   {
      try
      {
         if (open)
         {
            // open is cleared before the store calls, so the object counts as closed even if
            // getSize or closeRecordStore throws.
            open = false;
            size = rs.getSize();
            sizeAvailable = rs.getSizeAvailable();
            rs.closeRecordStore();
         }
      }
      catch (Exception e)
      {}
   }


   //! write a string to the rms
   public void writeRMS(String text)
   {
      // Bytes use the platform default encoding, and each call appends a new record rather than
      // replacing one.
      byte[] rec = text.getBytes();
      try
      {
         if (open)
         {
            rs.addRecord(rec, 0, rec.length);
            size = rs.getSize();
            sizeAvailable = rs.getSizeAvailable();
         }
      }
      catch (RecordStoreException e)
      {}
   }

   //! read records from the rms into an string array
   public String [] readRMSintoStringArray()
   {
      String[] sa = null;
      try
      {
         if (open)
         {
            rmsReady = false;
            byte[] data = new byte[50];
            // Returns null while the store is closed; otherwise the array has one slot per record.
            sa = new String[rs.getNumRecords()];
            rmsStringSize = rs.getNumRecords();
            size = rs.getSize();
            sizeAvailable = rs.getSizeAvailable();
            // Record IDs are read as 1 to getNumRecords, so record i lands in sa[i-1]; rmsReady
            // becomes true only when every record was read.
            for (int i=1; i<=rs.getNumRecords(); i++)
            {
               int dataLen = rs.getRecord(i, data, 0);
               sa[i-1] = new String(data, 0, dataLen);
            }
            rmsReady = true;
         }
      }
      catch (Exception e)
      {}
      return sa;
   }


	//! delete the rms
   public void deleteRMS()
   {
      // Check if rms exists
      if  (javax.microedition.rms.RecordStore.listRecordStores() != null)
      {
         try
         {
            // Check if rms is already open
            if (!open)
            {
               rmsStringSize = 0;
               // Now delete the rms
               RecordStore.deleteRecordStore(rms_name);
            }
         }
         catch (Exception e)
         {}
      }
   }


}
