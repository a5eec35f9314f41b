/*
 * java.io.File helpers for deleting, measuring and formatting sizes. The delete and size walks
 * recurse depth-first through listFiles, which returns null for plain files and missing paths;
 * that null is what ends the recursion. deleteFolder ignores the results of delete, so a failure
 * leaves no trace.
 */
package com.common.util;

import android.text.TextUtils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件工具：删除文件/目录、目录大小、大小文字
 */
public class FileUtils {

    /**
     * 删除单个文件；路径为空或文件不存在时返回 false
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Directories return false here; only a regular file is removed.
        return file.isFile() && file.delete();
    }

    /**
     * 删除目录下的全部内容及目录本身
     */
    public static void deleteFolder(String path) {
        deleteRecursively(new File(path));
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // Children go first because File.delete refuses a non-empty directory; a plain file has no
        // children and is deleted directly.
        file.delete();
    }

    /**
     * 目录（含子目录）下所有文件的字节数；不存在的目录为 0
     */
    public static long getFolderSize(File folder) {
        long size = 0;
        File[] children = folder.listFiles();
        if (children == null) {
            // A plain file path returns its own length, and a missing path gives 0.
            return folder.isFile() ? folder.length() : 0;
        }
        for (File child : children) {
            size += child.isDirectory() ? getFolderSize(child) : child.length();
        }
        return size;
    }

    public static long getFileSize(File file) {
        return file.exists() ? file.length() : 0;
    }

    /**
     * 本地已存在的文件路径（相对服务器上的路径）
     */
    public static boolean isLocalPath(String path) {
        return isFileExists(path);
    }

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * 字节数转为文字，如 512B、1.50KB、2.00MB、1.20GB
     */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Thresholds are powers of 1024: 1536 gives "1.50KB" and 1023 gives "1023B". DecimalFormat
        // uses the default locale's decimal mark.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024d) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024d * 1024)) + "MB";
        }
        return df.format(size / (1024d * 1024 * 1024)) + "GB";
    }

    public static String formatSize(long size) {
        return formatFileSize(size);
    }
}
