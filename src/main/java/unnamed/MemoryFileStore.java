/*
 * Keeps file contents as byte arrays in memory, in one Hashtable shared by every instance and
 * keyed by file name, in place of the device file system. An open copies the stored bytes into a
 * ByteArrayInputStream and, when writable, a ByteArrayOutputStream. Written bytes reach the store
 * only when close copies the output buffer back under the name remembered by the last open. The
 * instance fields repeat the parent's private ones, and the overridden methods use only these
 * copies.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

public final class MemoryFileStore extends FileStorage
{

	private InputStream inputStream = null;

	private OutputStream outputStream = null;

	private long length = 0;

	private String fileName = null;

	/**
	 * Being static, contents persist across instances; most accesses lock on it while reading or
	 * replacing entries.
	 */
	private static Hashtable store = new Hashtable();
	
	public MemoryFileStore()
	{
	}

	public final long getLength()
	{
		return length;
	}

	public final void open(String fileName, boolean readOnly)
	{
		try
		{
			this.fileName = fileName;
			byte[] buffer = null;
			synchronized (store)
			{
				buffer = (byte[]) store.get(fileName);
			}
			if (buffer != null)
			{
				length = buffer.length;
				// The write stream is preloaded with the current bytes, so writes land after them.
				// The store sees the result only when close runs.
				if (!readOnly)
				{
					outputStream = new ByteArrayOutputStream();
					outputStream.write(buffer);
				}
				inputStream = new ByteArrayInputStream(buffer);
			}
			else
			{
				throw new Exception(fileName + " does not exist");
			}
		}
		catch (Exception e)
		{
			throw sneakyThrow(e);
		}
	}

	public final void openForAppend(String fileName)
	{
		// An existing entry reopens with its bytes preloaded for writing; otherwise an empty entry
		// is created first.
		if (store.containsKey(fileName))
			open(fileName, false);
		else
			openForWrite(fileName);
	}

	public final void openForWrite(String fileName)
	{
		byte[] buffer = new byte[0];
		try
		{
			synchronized (store)
			{
				// Putting an empty array first replaces any earlier content and lets open find the
				// name.
				store.put(fileName, buffer);
			}
			open(fileName, false);
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	public final String readText(String fileName)
	{
		byte[] buffer = null;
		try
		{
			synchronized (store)
			{
				buffer = (byte[]) store.get(fileName);
			}

		}
		catch (Exception e)
		{
			throw e;
		}

		return new String(buffer);
	}

	public final byte[] readBytes(String fileName)
	{
		byte[] buffer = null;
		try
		{
			synchronized (store)
			{
				buffer = (byte[]) store.get(fileName);
			}
		}
		catch (Exception ex)
		{
			throw ex;
		}
		return buffer;
	}

	public final void appendText(String fileName, String text)
	{
		synchronized (store)
		{
			store.put(fileName, text.getBytes());
		}
	}

	public final void close()
	{
		synchronized (store)
		{
			if (outputStream != null)
			{
				try
				{
					byte[] buffer = ((ByteArrayOutputStream) outputStream)
							.toByteArray();
					// The buffer is stored under the name from the most recent open, so opening
					// another name before close changes where the bytes land.
					store.put(this.fileName, buffer);
					outputStream.close();
				}
				catch (Exception ex)
				{
				}
				outputStream = null;
			}
		}
		if (inputStream != null)
		{
			try
			{
				inputStream.close();
			}
			catch (Exception ex)
			{

			}
			inputStream = null;
		}
		System.gc();
	}

	public final InputStream getInputStream()
	{
		return inputStream;
	}

	public final OutputStream getOutputStream()
	{
		return outputStream;
	}

	public final void delete(String fileName)
	{
		synchronized (store)
		{
			store.remove(fileName);
		}
	}

	public final boolean exists(String fileName)
	{
		return store.containsKey(fileName);
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
