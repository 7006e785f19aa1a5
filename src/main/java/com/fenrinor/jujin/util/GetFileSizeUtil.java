/*
 * Recursive helpers over a directory tree. One sums the sizes of all files. The other deletes a
 * directory's contents and, optionally, the directory itself, throwing IOException at the first
 * item that exists but cannot be removed.
 */
package com.fenrinor.jujin.util;

import java.io.File;
import java.io.IOException;

/**
 * 文件夹大小和删除
 */
public class GetFileSizeUtil {

	/**
	 * @return 文件或文件夹（含子文件夹）的字节数
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		File[] files = file.listFiles();
		// listFiles gives null for a plain file or a path that cannot be listed, which ends the
		// recursion with that file's length (0 if it does not exist).
		if (files == null) {
			return file.length();
		}
		for (File f : files) {
			size += getFolderSize(f);
		}
		return size;
	}

	/**
	 * 删除path下的文件；deleteThisPath为true时连同path本身一起删除
	 */
	public static void deleteFolderFile(String path, boolean deleteThisPath) throws IOException {
		File file = new File(path);
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				// Children are always deleted, because a directory must be empty before it can be
				// deleted itself.
				deleteFolderFile(f.getAbsolutePath(), true);
			}
		}
		if (deleteThisPath && file.exists() && !file.delete()) {
			throw new IOException("Failed to delete " + path);
		}
	}
}
