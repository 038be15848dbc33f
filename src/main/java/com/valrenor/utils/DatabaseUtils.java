package com.valrenor.utils;

import android.content.Context;
import android.os.Environment;

import com.valrenor.hidemyboyfriend_lite.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Backs up the app's database into the folder external storage/app_name, and restores a backup
 * over it.
 */
public class DatabaseUtils {

	private static final String BACKUP_SUFFIX = ".db";

	private static File backupFolder(Context context) {
		return new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
	}

	private static File database(Context context) {
		return context.getDatabasePath(context.getString(R.string.database));
	}

	/** Copies the database into the backup folder as a new file named by the date and time. */
	public static void exportDatabase(Context context) {
		File folder = backupFolder(context);
		folder.mkdirs();
		String name = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()) + BACKUP_SUFFIX;
		copy(database(context), new File(folder, name));
	}

	/** The backup file names; {"-1"} when the folder is missing, {"-2"} when it holds none. */
	public static String[] getBackedupDb(Context context) {
		File folder = backupFolder(context);
		if (!folder.isDirectory()) {
			return new String[] { "-1" };
		}
		ArrayList<String> names = new ArrayList<String>();
		for (File file : folder.listFiles()) {
			if (file.isFile() && file.getName().endsWith(BACKUP_SUFFIX)) {
				names.add(file.getName());
			}
		}
		if (names.isEmpty()) {
			return new String[] { "-2" };
		}
		return names.toArray(new String[names.size()]);
	}

	/** Copies the chosen backup over the database. */
	public static void importDatabase(Context context, String fileName) {
		copy(new File(backupFolder(context), fileName), database(context));
	}

	private static void copy(File from, File to) {
		try {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
