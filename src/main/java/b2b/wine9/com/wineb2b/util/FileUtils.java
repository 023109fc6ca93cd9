/*
 * Manages app files on external storage: a configurable storage file whose state lives in static
 * fields, a fixed root folder for saved bitmaps and other relative paths, and helpers that
 * measure, format and delete folder contents. initStorage must run before storageDir, storageFile
 * or storageReady mean anything. Paths given to fileExists, deleteFile, saveBitmap and prepareFile
 * are relative to rootDir.
 */
package b2b.wine9.com.wineb2b.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileUtils {
    public static File storageDir = null;
    public static File storageFile = null;
    public static boolean storageReady = false;
    public static String rootDir = Environment.getExternalStorageDirectory() + "/com.wine9.dss/";
    public static final String CAMERA_TEMP_FILE_NAME = "cameratempfile.jpg";

    /**
     * Example: path "logs" and fileName "a.txt" give <external storage>/logs/a.txt, created empty
     * if missing.
     */
    public static void initStorage(String path, String fileName) {
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            storageReady = true;
            storageDir = new File(Environment.getExternalStorageDirectory() + File.separator + path);
            storageFile = new File(storageDir + File.separator + fileName);
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
            if (!storageFile.exists()) {
                try {
                    storageFile.createNewFile();
                } catch (IOException e) {
                    // storageReady ends true only when storage is mounted and the file already
                    // exists or was created.
                    storageReady = false;
                    e.printStackTrace();
                }
            }
        } else {
            storageReady = false;
        }
    }

    public static void clearPinwineDir() {
        File pinwineDir = new File(Environment.getExternalStorageDirectory() + "/com.pinwine/");
        if (pinwineDir != null && pinwineDir.exists() && pinwineDir.isDirectory()) {
            // Files are deleted outright, each subfolder is emptied through deleteFolderContents
            // and then deleted, and finally the folder itself is deleted.
            for (File childFile : pinwineDir.listFiles()) {
                if (childFile.isFile()) {
                    childFile.delete();
                } else if (childFile.isDirectory()) {
                    deleteFolderContents(childFile);
                    childFile.delete();
                }
            }
            pinwineDir.delete();
        }
    }

    public static boolean deleteFile(String fileName) {
        return new File(rootDir, fileName).delete();
    }

    public static String saveBitmap(Bitmap bitmap, String fileName) {
        String saveFilePath = null;
        try {
            // The ".JPEG" suffix is always added, so fileName is passed without an extension; JPEG
            // quality 80 is used, and rootDir is not created here.
            File f = new File(rootDir, fileName + ".JPEG");
            saveFilePath = rootDir + fileName + ".JPEG";
            if (f.exists()) {
                f.delete();
            }
            FileOutputStream fo = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fo);
            fo.flush();
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return saveFilePath;
    }

    public static boolean fileExists(String filePath) {
        // rootDir already ends in "/", so filePath is joined without a leading separator.
        File f = new File(FileUtils.rootDir + filePath);
        return f.isFile() && f.exists();
    }

    public static boolean ensureDir(String destDir) {
        File f = new File(destDir);
        // Returns true when the folder already exists or mkdirs created it.
        return f.exists() && f.isDirectory() ? true : f.mkdirs();
    }

    public static File prepareFile(String filePath) {
        ensureDir(rootDir);
        if (FileUtils.fileExists(filePath)) {
            FileUtils.deleteFile(filePath);
        }
        // The returned File is not created; only its folder is ensured and any old file removed.
        return new File(rootDir, filePath);
    }

    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        File[] fileList = file.listFiles();
        // Recurses into subfolders and adds each plain file's length, giving the total in bytes.
        for (int i = 0; i < fileList.length; i++) {
            // 如果下面还有文件
            if (fileList[i].isDirectory()) {
                size = size + getFolderSize(fileList[i]);
            } else {
                size = size + fileList[i].length();
            }
        }
        return size;
    }

    public static String formatFileSize(long length) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // Below 1024 bytes this reports 0.00MB; 1536 gives 1.50KB and 5242880 gives 5.00MB,
        // dividing by 1024, 1024² or 1024³.
        if (length < 1024) {
            fileSizeString = "0.00MB";
        } else if (length < 1048576) {
            fileSizeString = df.format((double) length / 1024) + "KB";
        } else if (length < 1073741824) {
            fileSizeString = df.format((double) length / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) length / 1073741824) + "G";
        }
        return fileSizeString;
    }

    public static void deleteFolderContents(File folder) {
        if (folder != null && folder.exists() && folder.isDirectory()) {
            // Removes files at every depth but keeps the folders themselves, including folder.
            for (File childFile : folder.listFiles()) {
                if (childFile.isFile()) {
                    childFile.delete();
                } else if (childFile.isDirectory()) {
                    deleteFolderContents(childFile);
                }
            }
        }
    }
}
