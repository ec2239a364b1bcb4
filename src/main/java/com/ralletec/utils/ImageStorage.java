/*
 * Writes bitmaps to external storage under the app and picture directories, and deletes or checks
 * files there. Each save method checks that external storage is mounted, creates the target
 * directory, opens a FileOutputStream on the target file, compresses the bitmap at quality 100 and
 * flushes. The stream is then closed in a finally block. FileNotFoundException and close failures
 * are printed and swallowed, while other IOExceptions, such as one from createNewFile, reach the
 * caller. saveUserIcon and saveImageToDirectory share the static imageFile field, which holds
 * whichever target either of them set last.
 */
package com.ralletec.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageStorage
{
    /**
     * Same location that saveUserIcon writes to (picDir plus user_icon.jpg), so deleteUserIcon
     * removes exactly the saved icon.
     */
    public static final String userIconPath = AppConstants.picDir + "/user_icon.jpg";
    public static final String adDirectory = AppConstants.appDir + "/.ad";
    public static final String eventDirectory = AppConstants.appDir + "/.event";
    /**
     * Holds both shop ad images (id.png) and shop background images (idbg.png); for id 7 these are
     * 7.png and 7bg.png, so the two never collide.
     */
    public static final String shopAdDirectory = AppConstants.appDir + "/.shopad";
    /**
     * A fixed file name inside adDirectory; this class never writes it except through saveAdImage
     * when called with that name.
     */
    public static final String samplePhotoPath = adDirectory + "/20160310_093936_972.png";
    /**
     * Reassigned by each call to saveUserIcon and saveImageToDirectory; the other save methods
     * declare a local imageFile that hides this field.
     */
    private static File imageFile;

    public static void deleteUserIcon()
    {
        File file = new File(userIconPath);
        // The isFile check leaves a directory at this path untouched, and the method returns
        // nothing, so callers cannot tell whether the file went away.
        if (file.exists() && file.isFile())
        {
            file.delete();
        }
    }

    public static void saveUserIcon(Bitmap bitmap) throws IOException
    {
        // When storage is not mounted the method returns without writing anything or sending the
        // message below.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            File dir = new File(AppConstants.picDir);
            imageFile = new File(AppConstants.picDir, "user_icon.jpg");
            FileOutputStream fos = null;
            try
            {
                if (!dir.exists()) dir.mkdirs();
                // createNewFile returns false when the file already exists; the FileOutputStream
                // opened next truncates it, so an old icon is overwritten.
                imageFile.createNewFile();
                fos = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
            catch (FileNotFoundException e)
            {
                // Only FileNotFoundException is caught here; an IOException from createNewFile or
                // flush propagates after the finally block has run.
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    if (fos != null)
                    {
                        fos.close();
                        // Message 98 goes to the user info handler only when the stream was
                        // opened, and only after it has closed.
                        MessageSender.send(AppManager.getUserInfoHandler(), 98, null);
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void saveShopBackgroundImage(Bitmap bitmap, int id) throws IOException
    {

        String name = id + "bg.png";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            File dir = new File(shopAdDirectory);
            File imageFile = new File(shopAdDirectory, name);
            FileOutputStream fos = null;
            try
            {
                // Called without an exists check; mkdirs returns false when the directory is
                // already there, and that result is not used.
                dir.mkdirs();
                imageFile.createNewFile();
                fos = new FileOutputStream(imageFile);
                // For PNG the quality argument 100 has no effect, since the format is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    if (fos != null) fos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

            }
        }
    }

    public static void deleteFile(String path)
    {
        File file = new File(path);
        if (file.exists() && file.isFile())
        {
            file.delete();
        }
    }

    /**
     * Returns true once the bitmap has been compressed into the opened stream and flushed. Returns
     * false when storage is unmounted or the file cannot be opened. A later close failure is
     * printed but leaves the result true.
     */
    public static boolean saveAdImage(Bitmap bitmap, String name) throws IOException
    {
        boolean success = false;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            File dir = new File(adDirectory);
            File imageFile = new File(adDirectory, name);
            FileOutputStream fos = null;
            try
            {
                if (!dir.exists()) dir.mkdirs();
                imageFile.createNewFile();
                fos = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                success = true;
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    if (fos != null) fos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

            }
        }
        return success;
    }

    public static boolean saveImageToDirectory(Bitmap bitmap, String dir, String name) throws IOException
    {
        boolean success = false;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            File fileDir = new File(dir);
            // Sets the shared static field rather than a local, so the field's value is replaced
            // here and by any later saveUserIcon call.
            imageFile = new File(dir, name);
            FileOutputStream fos = null;
            try
            {
                if (!fileDir.exists()) fileDir.mkdirs();
                // Deleting first makes createNewFile start from an empty file; on a missing file
                // delete just returns false.
                imageFile.delete();
                imageFile.createNewFile();
                fos = new FileOutputStream(imageFile);
                // The name is not inspected, so the data is always JPEG whatever extension the
                // name carries.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                success = true;
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            } finally
            {
                try
                {
                    if (fos != null) fos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

            }
        }
        return success;
    }

    public static void saveShopAdImage(Bitmap bitmap, int id) throws IOException
    {
        String name = id + ".png";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            File dir = new File(shopAdDirectory);
            File imageFile = new File(shopAdDirectory, name);
            FileOutputStream fos = null;
            try
            {
                dir.mkdirs();
                imageFile.createNewFile();
                fos = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    if (fos != null) fos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Returns true for directories as well as files; any exception from the check, such as a
     * SecurityException, is printed and yields false.
     */
    public static boolean fileExists(String path)
    {
        boolean success = false;

        try
        {
            File file = new File(path);
            success = file.exists();

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return success;

    }

    /**
     * Same flow and result rule as saveAdImage, but into eventDirectory.
     */
    public static boolean saveEventImage(Bitmap bitmap, String name) throws IOException
    {
        boolean success = false;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            File dir = new File(eventDirectory);
            File imageFile = new File(eventDirectory, name);
            FileOutputStream fos = null;
            try
            {
                if (!dir.exists()) dir.mkdirs();
                imageFile.createNewFile();
                fos = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                success = true;
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            } finally
            {
                try
                {
                    if (fos != null) fos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

            }
        }
        return success;
    }

}
