package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Keeps "rms://" files (the thumbnail cache) in record stores, one per key, its bytes in record 1.
 * The store is named StoreNameUtil.toStoreName(key + ".0", prefix), the prefix being
 * the one the cache cleanup expects: "taepmppr" for apps-promo icons, "theommpe" for large icons,
 * "tcelmipp" (dropped at every start) for the rest.
 */
public final class RmsFileStore extends FileStorage
{
    private ByteArrayOutputStream outputStream = null;

    private String fileName = null;

    private static String storeName(String key)
    {
        String prefix = null;
        if (key.indexOf("_apppr-") != -1)
            prefix = "taepmppr";
        else if (key.endsWith("_" + ImageLoader.getLargeIconSize()))
            prefix = "theommpe";
        return StoreNameUtil.toStoreName(key + ".0", prefix);
    }

    public final boolean exists(String key)
    {
        try
        {
            RecordStore.openRecordStore(storeName(key), false).closeRecordStore();
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public final byte[] readBytes(String key)
    {
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(storeName(key), false);
            return rs.getRecord(1);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e.toString());
        }
        finally
        {
            try
            {
                rs.closeRecordStore();
            }
            catch (Exception e)
            {
            }
        }
    }

    public final void delete(String key)
    {
        try
        {
            RecordStore.deleteRecordStore(storeName(key));
        }
        catch (Exception e)
        {
        }
    }

    /**
     * The bytes written reach the record store on close.
     */
    public final void openForWrite(String key)
    {
        fileName = key;
        outputStream = new ByteArrayOutputStream();
    }

    public final OutputStream getOutputStream()
    {
        return outputStream;
    }

    public final void close()
    {
        if (outputStream == null)
            return;
        RecordStore rs = null;
        try
        {
            byte[] data = outputStream.toByteArray();
            delete(fileName);
            rs = RecordStore.openRecordStore(storeName(fileName), true);
            rs.addRecord(data, 0, data.length);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e.toString());
        }
        finally
        {
            outputStream = null;
            try
            {
                rs.closeRecordStore();
            }
            catch (Exception e)
            {
            }
        }
    }
}
