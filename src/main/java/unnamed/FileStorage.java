/*
 * Wraps JSR-75 FileConnection calls to create, size, list, read, append to and delete files and
 * directories, and also reports free space and media MIME types. Most methods open one connection
 * per call and close it in a finally block, then either swallow a failure into a default result
 * such as false, -1 or an empty list, or rethrow it unchecked through sneakyThrow. open,
 * openForAppend and openForWrite are the stateful path: they leave streams in fields that
 * getInputStream and getOutputStream hand out, and close must follow to release them and reset
 * length. Call close before opening again, since each open overwrites the stream fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public class FileStorage implements BandwidthChecker
{
     /**
      * Set by open, openForAppend and openForWrite and handed out by getInputStream; it outlives
      * the FileConnection that created it and is closed and cleared only by close.
      */
     private InputStream  inputStream  = null;

     /**
      * Not set by a read-only open, so after open(name, true) getOutputStream can return null and
      * callers must check for it.
      */
     private OutputStream outputStream = null;

     /**
      * Size in bytes of the file opened by open or openForAppend; close resets it to 0.
      */
     private long         length       = 0;

     /** Creates a new instance of FileStorage */
     public FileStorage()
     {
             // Called only for the side effects of getInstance; the returned instance is not kept.
             ServiceRegistry.getInstance();

     }

     public long getLength()
     {
             return length;
     }

     public boolean exists(String fileName)
     {
             // Any failure to open the connection, such as a malformed URL or a security refusal,
             // is swallowed and reported as false, so false does not tell a missing file from an
             // unreachable one.
             boolean found = false;
             FileConnection fc = null;
             try
             {
                     // Read access is enough to query existence.
                     fc = (FileConnection) Connector.open(fileName,
                                     Connector.READ);

                     if (fc.exists())
                     {
                             found = true;
                     }

             } catch (Exception e)
             {
             } finally
             {
                     if (fc != null)
                     {
                             try
                             {
                                     fc.close();
                             } catch (Exception e)
                             {
                             }
                     }

             }
             return found;
     }

     public final void createFile(String fileName)
     {
             FileConnection fc = null;
             try
             {
                     fc = (FileConnection) Connector.open(fileName);
                     // An existing file is emptied rather than left alone, so after a successful
                     // call the file exists with size 0 either way.
                     if (!fc.exists())
                     {
                             fc.create();
                     } else
                     {
                             fc.truncate(0);
                     }
             } catch (Exception e)
             {
                     // The checked exception reaches the caller unchanged even though the method
                     // declares none.
                     throw sneakyThrow(e);
             } finally
             {
                     if (fc != null)
                     {
                             try
                             {
                                     fc.close();
                             } catch (Exception ex)
                             {

                             }
                     }
             }

     }

     public static long getFileSize(String fileName)
     {
             // Stays -1 when the connection cannot be opened or fileSize throws, which under
             // JSR-75 includes a file that does not exist.
             long size = -1;
             FileConnection fc = null;
             try
             {
                     fc = (FileConnection) Connector.open(fileName,
                                     Connector.READ);
                     size = fc.fileSize();
             } catch (Exception e)
             {
             } finally
             {
                     if (fc != null)
                     {
                             try
                             {
                                     fc.close();
                             } catch (Exception ex)
                             {

                             }
                     }

             }
             return size;
     }

     public void makeDirs(String location)
     {
             FileConnection fc = null;
             String base = "file://";
             Vector dirs = new Vector();
             try
             {
                     String str = location.substring(base.length() + 1);
                     StringUtils.split(str, "/", dirs);

                     for (int i = 0; i < dirs.size(); i++)
                     {
                             String dir = (String) dirs.elementAt(i);
                             base += "/" + dir;
                             // FileConnection treats a URL as a directory only when it ends with
                             // "/", hence the trailing slash on each open.
                             fc = (FileConnection) Connector.open(base + "/");

                             if (!fc.exists())
                             {
                                     fc.mkdir();
                             }
                             // Each connection is closed inside the loop and fc nulled, so the
                             // finally block only closes a connection left open by a failure
                             // mid-loop.
                             fc.close();
                             fc = null;

                     }
             } catch (Exception re)
             {
                     throw sneakyThrow(re);
             } finally
             {
                     if (fc != null)
                     {
                             try
                             {
                                     fc.close();
                             } catch (Exception ex)
                             {
                             }
                     }

             }
     }

     public void delete(String fileName)
     {
             FileConnection fc = null;
             try
             {
                     fc = (FileConnection) Connector.open(fileName);
                     // FileConnection.delete refuses a non-empty directory, which is why
                     // deleteRecursive removes the children before the directory itself.
                     fc.delete();
             } catch (Exception e)
             {
                     throw sneakyThrow(e);
             } finally
             {
                     if (fc != null)
                     {
                             try
                             {
                                     fc.close();
                             } catch (Exception ex)
                             {

                             }
                     }
             }

     }

     /**
      * fileName must end with "/" because child names are appended to it directly. Only the entries
      * listed directly under it are deleted, hidden ones included, and then the entry itself. The
      * first failure stops the remaining deletes, and nothing is thrown to the caller.
      */
     public final void deleteRecursive(String fileName)
     {
             FileConnection fc = null;
             try
             {
                     fc = (FileConnection) Connector.open(fileName);
                     Enumeration names = fc.list("*", true);
                     while (names.hasMoreElements())
                     {
                             String name = (String) names.nextElement();
                             delete(fileName + name);
                     }
                     delete(fileName);
             } catch (Exception e)
             {
             } finally
             {
                     if (fc != null)
                     {
                             try
                             {
                                     fc.close();
                             } catch (Exception ex)
                             {

                             }
                     }
             }

     }

     public void appendText(String location, String message)
     {
             FileConnection fc = null;
             OutputStream os = null;
             OutputStreamWriter osw = null;
     
             try
             {
                     fc = (FileConnection) Connector.open(location);
                     // A missing file is left missing and the message is dropped without error;
                     // the file has to be created first, for example with createFile.
                     if (fc.exists())
                     {
                             // Opening the stream at an offset of fileSize places the written
                             // bytes after the existing ones, which is what makes this an append.
                             os = fc.openOutputStream(fc.fileSize());
                             // The writer encodes with the platform default encoding.
                             osw = new OutputStreamWriter(os);
                             osw.write(message);
                     }
             } catch (Exception ex)
             {
                     throw sneakyThrow(ex);
             } finally
             {
                     // Closing the writer also closes os beneath it, so os is closed directly only
                     // when the writer was never created.
                     if (osw != null)
                     {
                             try
                             {
                                     osw.close();
                             } catch (Exception e)
                             {
                             }
                     } else if (os != null)
                     {
                             try
                             {
                                     os.close();
                             } catch (Exception e)
                             {
                             }
                     }

                     if (fc != null)
                     {
                             try
                             {
                                     fc.close();
                             } catch (Exception e)
                             {
                             }
                     }
             }
     }

     public String readText(String fileName)
     {
             byte[] fileReadbuffer = null;
             FileConnection fc = null;
             DataInputStream dis = null;
     
             try
             {
                     fc = (FileConnection) Connector.open(fileName);
                     // A missing file yields null rather than an exception.
                     if (fc.exists())
                     {
                             dis = fc.openDataInputStream();
                             // The buffer is sized from fileSize cast to int, and readFully then
                             // fills exactly that many bytes.
                             fileReadbuffer = new byte[(int) fc.fileSize()];
                             dis.readFully(fileReadbuffer);
                     }
     
             } catch (Exception e)
             {
                     throw sneakyThrow(e);
             } finally
             {
                     if (dis != null)
                     {
                             try
                             {
                                     dis.close();
                             } catch (Exception e)
                             {
                             }
                     }
                     if (fc != null)
                     {
                             try
                             {
                                     fc.close();
                             } catch (Exception e)
                             {
                             }
                     }
     
             }
             // Bytes are decoded with the platform default encoding.
             return fileReadbuffer == null ? null : new String(fileReadbuffer);
     }

     public byte[] readBytes(String fileName)
     {
             byte[] fileReadbuffer = null;
             FileConnection fc = null;
             DataInputStream dis = null;
     
             try
             {
                     fc = (FileConnection) Connector.open(fileName);
                     // Same read as readText without decoding; a missing file yields null.
                     if (fc.exists())
                     {
                             dis = fc.openDataInputStream();
                             fileReadbuffer = new byte[(int) fc.fileSize()];
                             dis.readFully(fileReadbuffer);
                     }
     
             } catch (Exception e)
             {
                     throw sneakyThrow(e);
             } finally
             {
                     if (dis != null)
                     {
                             try
                             {
                                     dis.close();
                             } catch (Exception e)
                             {
                             }
                     }
                     if (fc != null)
                     {
                             try
                             {
                                     fc.close();
                             } catch (Exception e)
                             {
                             }
                     }
     
             }
             return fileReadbuffer;
     }

     public final long getExistingFileSize(String fileName)
     {
             FileConnection fc = null;
             try
             {
                     fc = (FileConnection) Connector
                                     .open(fileName, Connector.READ);
                     // Unlike getFileSize, a missing file is an error here: the RetryException
                     // below is caught by the same try and rethrown unchecked.
                     if (fc.exists())
                     {
                             return fc.fileSize();
                     } else
                     {
                             throw new RetryException(fileName
                                             + " does not exist");
                     }
             } catch (Exception e)
             {
                     throw sneakyThrow(e);
             } finally
             {
                     if (fc != null)
                     {
                             try
                             {
                                     fc.close();
                             } catch (Exception ex)
                             {

                             }
                     }

             }
     }

     public void open(String fileName, boolean readOnly)
     {
             FileConnection fc = null;
             try
             {
                     // readOnly picks READ or READ_WRITE; the output stream opened below needs
                     // READ_WRITE.
                     if (readOnly)
                             fc = (FileConnection) Connector.open(fileName,
                                             Connector.READ);
                     else
                             fc = (FileConnection) Connector.open(fileName,
                                             Connector.READ_WRITE);

                     if (fc.exists())
                     {
                             // length records the size at open time and does not follow later
                             // writes.
                             length = fc.fileSize();
                             // Without an offset the output stream starts at byte 0, so writes
                             // overwrite existing content from the start.
                             if (!readOnly) outputStream = fc.openOutputStream();
                             inputStream = fc.openInputStream();
                     } else
                     {
                             throw new RetryException(fileName
                                             + " does not exist");
                     }
             } catch (Exception e)
             {
                     throw sneakyThrow(e);
             } finally
             {
                     // Closing the connection here does not end the streams already opened. Under
                     // the Generic Connection Framework a connection stays held open until its
                     // open streams are closed, so close must be called to release them.
                     if (fc != null)
                     {
                             try
                             {
                                     fc.close();
                             } catch (Exception ex)
                             {

                             }
                     }

             }
     }

     public void openForAppend(String fileName)
     {
             FileConnection fc = null;
             try
             {
                     fc = (FileConnection) Connector.open(fileName,
                                     Connector.READ_WRITE);
                     if (fc.exists())
                     {
                             length = fc.fileSize();
                             // Passing the current size as the offset starts writing at the end;
                             // for example a 500-byte file takes its next byte at offset 500.
                             outputStream = fc.openOutputStream(length);
                     } else
                     {
                             makeDirs(fileName.substring(0, fileName
                                             .lastIndexOf('/')));
                             fc.create();
                             length = 0;
                             outputStream = fc.openOutputStream();
                     }

                     // An input stream is opened on both paths, so close has two streams to
                     // release here.
                     inputStream = fc.openInputStream();
             } catch (Exception e)
             {
                     throw sneakyThrow(e);
             } finally
             {
                     if (fc != null)
                     {
                             try
                             {
                                     fc.close();
                             } catch (Exception ex)
                             {

                             }
                     }
             }
     }

     public void openForWrite(String fileName)
     {
             FileConnection fc = null;
             try
             {
                     fc = (FileConnection) Connector.open(fileName,
                                     Connector.READ_WRITE);
                     if (fc.exists())
                     {
                             // truncate(0) empties an existing file so that writes start on empty
                             // content.
                             fc.truncate(0);
                     } else
                     {
                             makeDirs(fileName.substring(0, fileName
                                             .lastIndexOf('/')));
                             fc.create();
                     }
                     outputStream = fc.openOutputStream();
                     inputStream = fc.openInputStream();
             } catch (ConnectionNotFoundException e)
             {
                     System.out.println("fuitl.opennew " + e.toString());
                     throw sneakyThrow(e);
             } catch (Exception e)
             {
                     throw sneakyThrow(e);
             } finally
             {
                     if (fc != null)
                     {
                             try
                             {
                                     fc.close();
                             } catch (Exception ex)
                             {

                             }
                     }
             }
     }

     public void close()
     {
             // length is reset first so getLength reads 0 even when closing a stream below fails.
             length = 0;

             // Output is closed before input, and each field is nulled after closing, so a second
             // close does nothing.
             if (outputStream != null)
             {
                     try
                     {
                             outputStream.close();
                     } catch (Exception e)
                     {
                     }
                     outputStream = null;
             }

             if (inputStream != null)
             {
                     try
                     {
                             inputStream.close();
                     } catch (Exception e)
                     {
                     }
                     inputStream = null;
             }
     }

     public InputStream getInputStream()
     {
             return inputStream;
     }

     public OutputStream getOutputStream()
     {
             return outputStream;
     }

     public static String getFirstRoot()
     {
             String root = null;
             Enumeration roots = null;

             try
             {
                     roots = FileSystemRegistry.listRoots();
                     // Only the first root is taken, in whatever order listRoots gives.
                     if (roots.hasMoreElements()) root = (String) roots
                                     .nextElement();
             } catch (Exception ex)
             {
                     throw ex;
             }
             // An empty root list becomes a RetryException thrown unchecked.
             if (root == null) throw sneakyThrow(new RetryException("No root exists"));

             return root;
     }

     public static String getMemoryCardPath()
     {
             Enumeration roots = null;
             String partition = "e:";
             String path = null;
             // When this system property is set it wins over scanning the roots.
             String tpath = System.getProperty("fileconn.dir.memorycard");

             if (tpath != null)
             {
                     path = tpath.substring(8);
             } else
             {
                     try
                     {
                             roots = FileSystemRegistry.listRoots();
                             while (roots.hasMoreElements())
                             {
                                     String root = (String) roots
                                                     .nextElement();
                                     // Roots match on a case-insensitive "e:" prefix, so "E:/"
                                     // qualifies, and the first match wins.
                                     if (root.toLowerCase().startsWith(partition))
                                     {
                                             path = root;
                                             break;
                                     }
                             }
                             // No matching root ends in an Exception rethrown unchecked, while a
                             // SecurityException from listRoots is rethrown as is.
                             if (path == null) throw new Exception(
                                             "Memory card does not exist");
                     } catch (SecurityException ex)
                     {
                             throw ex;
                     } catch (Exception ex)
                     {
                             throw sneakyThrow(ex);
                     }
             }
             return path;
     }

     public Vector listFiles(String fileName)
     {
             // The vector is returned on every path, so a failure yields the names gathered so far
             // and never null.
             Vector list = new Vector();
             Enumeration names = null;
             FileConnection fc = null;
             try
             {
                     fc = (FileConnection) Connector.open(fileName);
                     // false leaves hidden entries out, unlike deleteRecursive, which lists them
                     // too.
                     names = fc.list("*", false);
                     while (names.hasMoreElements())
                     {
                             String name = (String) names.nextElement();
                             list.addElement(fileName + name);
                     }
             } catch (Exception e)
             {
             } finally
             {
                     if (fc != null)
                     {
                             try
                             {
                                     fc.close();
                             } catch (Exception ex)
                             {

                             }
                     }
             }
             return list;
     }

     public final String getMimeType(String url)
     {
             String mimeType = null;
             if (url != null)
             {
                     // Matching is by exact, case-sensitive suffix, so ".MP3", a URL followed by a
                     // query string, or an unknown suffix all give null.
                     if (url.endsWith(".3gp"))
                             mimeType = "video/3gpp";
                     else if (url.endsWith(".egp"))
                             mimeType = "video/3gpp";
                     else if (url.endsWith(".mpg"))
                             mimeType = "video/mpeg";
                     else if (url.endsWith(".mpeg"))
                             mimeType = "video/mpeg";
                     else if (url.endsWith(".mp4"))
                             mimeType = "video/mp4";
                     else if (url.endsWith(".mp3"))
                             mimeType = "audio/mpeg";
                     else if (url.endsWith(".aac"))
                             mimeType = "audio/aac";
                     else if (url.endsWith(".m4a"))
                             mimeType = "audio/mpeg";
                     else if (url.endsWith(".amr"))
                             mimeType = "audio/amr";
                     else if (url.endsWith(".awb"))
                             mimeType = "audio/amr-wb";
             }
             return mimeType;
     }

     public final boolean hasSpace(long duration, int speed, int divisor)
     {
             String root = null;
             String path = null;
             FileConnection fc = null;
             boolean hasEnoughSpace = false;
             MemoryCard card = MemoryCard.getInstance();
             // The root comes from MemoryCard; without one there is nothing to check and false is
             // returned.
             root = card.getRootPath(true);
             if (root == null) return false;
             path = "file:///" + root;

             try
             {
                     fc = (FileConnection) Connector.open(path);
                     // availableSize is in bytes and is divided by 1024 into kilobytes; a value of
                     // 0 or less is kept as is, so it can never exceed a positive need.
                     long available = fc.availableSize();
                     if (available > 0)
                     {
                             available = available / 1024;
                     }
                     // we want enough space for duration times speed
                     long needed = (speed * 60) / 8;
                     // With speed 128 and duration 10, needed is 128*60/8 = 960 and
                     // duration_needed is 9600, which is then compared with the available
                     // kilobytes.
                     long duration_needed = duration * needed;
                     // The comparison is strict, so space exactly equal to the need counts as not
                     // enough.
                     if (available > duration_needed) hasEnoughSpace = true;
             } catch (Exception ex)
             {
                     throw sneakyThrow(ex);
             } finally
             {
                     if (fc != null)
                     {
                             try
                             {
                                     fc.close();
                             } catch (Exception e)
                             {
                             }
                     }
             }

             return hasEnoughSpace;
     }

     /**
      * Files are not dropped by age, so there is nothing to record.
      */
     public void markUsed(String fileName)
     {
     }

     // rethrows a checked exception without declaring it
     private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
     {
             // Returning RuntimeException lets callers write throw sneakyThrow(e), so the compiler
             // sees the branch end; the call itself never returns, because the cast to T is
             // unchecked and erased.
             throw (T) thrown;
     }

}
