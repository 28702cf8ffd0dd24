/*
 * Measures and deletes files under a path by walking it recursively, and formats a byte total as
 * Byte, KB, MB or GB with one decimal rounded half up.
 */
package com.elderel.util;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class DataCleanManager {

	public static String getCacheSize(File file) throws Exception {
		return getFormatSize(getFolderSize(file));
	}

	public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
		if (filePath == null || filePath.length() == 0) {
			return;
		}
		File file = new File(filePath);
		// listFiles is null for a plain file or a missing path, which ends the recursion there;
		// with deleteThisPath false the top folder stays and only its contents go.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteFolderFile(f.getAbsolutePath(), true);
			}
		}
		if (deleteThisPath) {
			file.delete();
		}
	}

	private static long getFolderSize(File file) {
		File[] files = file.listFiles();
		if (files == null) {
			// A plain file's own length; a missing path gives 0 here.
			return file.length();
		}
		long size = 0;
		for (File f : files) {
			size += getFolderSize(f);
		}
		return size;
	}

	private static String getFormatSize(double size) {
		// Each step divides by 1024: 1536 bytes gives kb 1.5, so mb is below 1 and the result is
		// 1.5KB.
		double kb = size / 1024;
		if (kb < 1) {
			return (long) size + "Byte";
		}
		double mb = kb / 1024;
		if (mb < 1) {
			return round(kb) + "KB";
		}
		double gb = mb / 1024;
		if (gb < 1) {
			return round(mb) + "MB";
		}
		return round(gb) + "GB";
	}

	private static String round(double value) {
		return new BigDecimal(value).setScale(1, RoundingMode.HALF_UP).toPlainString();
	}
}
