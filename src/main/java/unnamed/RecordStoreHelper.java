/*
 * Reads and writes small values in MIDP record stores by name, opening the store anew on each call
 * and closing it through closeStore in a finally block. Readers open without creating the store.
 * hasRecords gives false on any failure, and the other readers return the caller's default.
 * Writers create the store when needed and drop any exception. writeIntArray and writeByte pad the
 * store with empty records up to the wanted id. Int arrays are stored as 4-byte big-endian words,
 * and single bytes are stored as their decimal text.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class RecordStoreHelper {
    /**
     * Ignores null and any failure on close, so it can run from each finally block even when the
     * open failed.
     */
    private static void closeStore(RecordStore returnValue)
    {
        try
        {
            if (returnValue != null)
                returnValue.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Returns true only when the store already exists and holds at least one record. A missing
     * store gives false and is not created.
     */
    public static boolean hasRecords(String name)
    {
        boolean flag = false;
        Object obj = null;

        try
        {
            obj = RecordStore.openRecordStore(name, false);

            if (((RecordStore)obj).getNumRecords() > 0)
            {
                flag = true;
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            closeStore((RecordStore)obj);
        }

        return flag;
    }

    /**
     * Reads the record in groups of four bytes, high byte first. For example, 00 00 01 02 gives
     * 258. Trailing bytes beyond a multiple of four are ignored.
     */
    public static int[] readIntArray(String name, int[] returnValue, int recordId)
    {
        RecordStore rs = null;

        try
        {
            rs = RecordStore.openRecordStore(name, false);
            byte[] record = rs.getRecord(recordId);
            int[] values = new int[record.length / 4];

            for (int i = 0; i < values.length; ++i)
            {
                // & 255 stops negative bytes from sign-extending. Byte j of a word lands at bit 24
                // - 8j, so j = 0 is the top byte.
                for (int j = 0; j < 4; ++j)
                    values[i] = values[i]
                         | (record[j + (i << 2)] & 255) << 24 - (j << 3);
            }

            returnValue = values;
        }
        catch (Exception e)
        {
        }
        finally
        {
            closeStore(rs);
        }

        return returnValue;
    }

    public static byte[] readBytes(String name, byte[] returnValue, int recordId)
    {
        RecordStore rs = null;

        byte[] result;
        try
        {
            rs = RecordStore.openRecordStore(name, false);
            result = rs.getRecord(1);
        }
        catch (Exception e)
        {
            result = returnValue;
        }
        finally
        {
            closeStore(rs);
        }

        return result;
    }

    /**
     * Parses the record as decimal text, matching writeByte. Text outside -128..127, such as
     * "200", makes parseByte throw, and the default is returned.
     */
    public static byte readByte(String name, byte returnValue, int recordId)
    {
        RecordStore rs = null;

        byte i;
        try
        {
            rs = RecordStore.openRecordStore(name, false);
            i = Byte.parseByte(new String(rs.getRecord(recordId)));
        }
        catch (Exception e)
        {
            i = returnValue;
        }
        finally
        {
            closeStore(rs);
        }

        return i;
    }

    public static void writeIntArray(String name, int[] array, int recordId)
    {
        byte[] obj = null;
        RecordStore rs = null;
        // Each int becomes four bytes, highest first: shifting left by 8l and then unsigned right
        // by 24 isolates byte l. For example, 258 becomes 00 00 01 02.
        obj = new byte[array.length << 2];

        for (int j = 0; j < array.length; ++j)
            for (int l = 0; l < 4; ++l)
                obj[(j << 2) + l] = (byte)(array[j] << (l << 3) >>> 24);

        try
        {
            rs = RecordStore.openRecordStore(name, true);

            // Record ids start at 1 and addRecord takes the next free id, so empty records are
            // added until the data lands on recordId. For example, an empty store with recordId 3
            // gets two empty records, then the data as record 3.
            if (rs.getNumRecords() < recordId)
            {
                for (int count = rs.getNumRecords(); count < recordId - 1; ++count)
                    rs.addRecord((byte[])null, 0, 0);

                rs.addRecord(obj, 0, obj.length);
            }
            else
            {
                rs.setRecord(recordId, obj, 0, obj.length);
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            closeStore(rs);
        }

    }

    public static void writeBytes(String name, byte[] array, int recordId)
    {
        RecordStore rs = null;

        try
        {
            rs = RecordStore.openRecordStore(name, true);

            if (rs.getNumRecords() < 1)
            {
                for (int count = rs.getNumRecords(); count < 0 - 1; ++count)
                    rs.addRecord((byte[])null, 0, 0);

                rs.addRecord(array, 0, array.length);
            }
            else
            {
                rs.setRecord(1, array, 0, array.length);
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            closeStore(rs);
        }
    }

    
    /**
     * Stores the byte's decimal text; for example, -5 is stored as the two bytes of "-5". The
     * store is padded to recordId the same way writeIntArray does.
     */
    public static void writeByte(String name, byte number, int recordId)
    {
        RecordStore rs = null;

        try
        {
            rs = RecordStore.openRecordStore(name, true);

            if (rs.getNumRecords() < recordId)
            {
                for (int j = rs.getNumRecords(); j < recordId - 1; ++j)
                    rs.addRecord((byte[])null, 0, 0);

                rs.addRecord((number + "").getBytes(), 0, (number + "")
                                                              .getBytes().length);
            }
            else
            {
                rs.setRecord(recordId, (number + "")
                                           .getBytes(), 0, (number + "")
                                                               .getBytes().length);
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            closeStore(rs);
        }
    }
}
