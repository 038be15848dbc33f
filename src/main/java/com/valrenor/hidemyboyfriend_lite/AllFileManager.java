/*
 * Moves files from shared storage into a vault folder, writes a small thumbnail for each into a
 * thumb folder for its category, and then deletes the original. It also moves files back out, and
 * it lists, sizes, renames and deletes entries below external storage. There are two entry routes.
 * The SDcard methods turn a file Uri into a path and pass it to the matching hide method. The
 * Gallery methods read through the content resolver, take the name from a cursor row and delete
 * the source through the resolver. Each move copies first, writes the thumbnail second and deletes
 * last, inside one try, so a failed copy stops before the source is removed. The thumbnail writes
 * expect the folders made by createDefaultFolders to exist already.
 */
package com.valrenor.hidemyboyfriend_lite;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

public class AllFileManager {
	/**
	 * This is null when the no-argument constructor is used. Any method that reads a string
	 * resource or the content resolver then throws, or has the error caught. Only path-only
	 * methods such as renameFile, deleteFile, unhideFile, isDir, getFileSize, createFolderonsdcard
	 * and getSDCardFiles work without it.
	 */
	private Context context;

	public AllFileManager() {
	}

	public AllFileManager(Context context) {
		this.context = context;
	}

	/**
	 * Moves the image from the SD card to the vault.
	 * 
	 * @param unhiddenUri
	 * @param vaultPath
	 */
	public void saveImageToVaultFromSDcard(Uri unhiddenUri, String vaultPath) {
		String filePath = unhiddenUri.toString().replace("file:///", "");
		hideImageFile(filePath, vaultPath);
	}

	public void saveVideoToVaultFromSDcard(Uri unhiddenUri, String vaultPath) {
		// This is the same conversion as for images; hideVideoFile later builds the thumbnail name
		// from this path.
		String filePath = unhiddenUri.toString().replace("file:///", "");

		hideVideoFile(filePath, vaultPath);

	}

	public void saveAudioToVaultFromSDcard(Uri unhiddenUri, String vaultPath) {
		String filePath = unhiddenUri.toString().replace("file:///", "");

		hideAudioFile(filePath, vaultPath);
	}

	public void saveOtherFilesToVaultFromSDcard(Uri unhiddenUri,
			String vaultPath) {
		String filePath = unhiddenUri.toString().replace("file:///", "");

		hideOtherFile(filePath, vaultPath);
	}

	/**
	 * Side Effect ! This method will delete the image from the source
	 * 
	 * @param sourceUri
	 * @param vaultPath
	 */
	public void saveImageToVaultFromGallery(Uri sourceUri, String vaultPath) {

		try {
			// Two streams are opened on the same Uri because the copy loop reads the first one to
			// its end. The second stays unread so the thumbnail can be decoded from it afterward.
			InputStream in = context.getContentResolver().openInputStream(
					sourceUri);
			InputStream sourceInputStream = context.getContentResolver()
					.openInputStream(sourceUri);
			Cursor curImage = context.getContentResolver().query(sourceUri,
					null, null, null, null);
			String fileName = "";
			// The name is read from column 3 by position, not by column name. With no row the name
			// stays empty, and the copy target becomes the vault path plus a separator.
			if (curImage.moveToFirst()) {
				fileName = lastPathComponent(curImage.getString(3));
			}
			curImage.close();
			File newFile = new File(vaultPath + File.separator + fileName);
			// A file of the same name already in the vault is overwritten, because
			// FileOutputStream truncates it.
			OutputStream out = new FileOutputStream(newFile);
			byte[] buf = new byte[1024];
			int len;
			// Copies in 1024-byte chunks until read returns -1. A 2500-byte file takes writes of
			// 1024, 1024 and 452 bytes.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();

			createImageThumbnail(sourceInputStream, fileName);

			// The delete runs only after the copy and the thumbnail. The thumbnail method swallows
			// its own errors, so a missing thumbnail does not stop the delete.
			context.getContentResolver().delete(sourceUri, null, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps only the text after the last separator, so a cursor value holding a full path still
	 * gives a plain name: "/sdcard/DCIM/a.jpg" gives "a.jpg". Null passes through unchanged.
	 */
	private static String lastPathComponent(String name) {
		if (name == null) {
			return null;
		}
		return new File(name).getName();
	}

	/**
	 * Writes a 60x60 JPEG at quality 40 into the image thumb folder under the name given in
	 * "thumbName". It closes "is". All errors are swallowed, so a missing thumbnail is silent.
	 */
	public void createImageThumbnail(InputStream is, String thumbName) {

		try {
			Bitmap src = BitmapFactory.decodeStream(is);

			// Scales to exactly 60 by 60 whatever the source shape, so a 1200 by 600 picture is
			// squeezed into a square. If decoding returned null, this call throws and nothing is
			// written.
			Bitmap output = Bitmap.createScaledBitmap(src, 60, 60, true);

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			output.compress(Bitmap.CompressFormat.JPEG, 40, bytes);

			File thumbNailFile = new File(Environment
					.getExternalStorageDirectory()
					+ File.separator
					+ context.getString(R.string.foldername)
					+ File.separator
					+ context.getString(R.string.secondfoldername)
					+ File.separator
					+ context.getString(R.string.defaultImageFolder)
					+ File.separator
					+ context.getString(R.string.thumbFolder)
					+ File.separator + thumbName);
			// If the file already exists, createNewFile returns false and the stream below
			// overwrites it.
			thumbNailFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(thumbNailFile);
			fos.write(bytes.toByteArray());
			fos.close();
			is.close();

			output.recycle();

		} catch (Exception e) {

		}

	}

	/**
	 * Side Effect ! This method will delete the video from the source
	 * 
	 * @param sourceUri
	 * @param vaultPath
	 */
	public void saveVideoToVaultFromGallery(Uri sourceUri, String vaultPath) {

		try {
			InputStream in = context.getContentResolver().openInputStream(
					sourceUri);
			Cursor curImage = context.getContentResolver().query(sourceUri,
					null, null, null, null);
			String fileName = "";
			if (curImage.moveToFirst()) {
				// Video names come from column 2, a different position from the one used for
				// images.
				fileName = lastPathComponent(curImage.getString(2));
			}
			curImage.close();
			File newFile = new File(vaultPath + File.separator + fileName);
			OutputStream out = new FileOutputStream(newFile);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();

			// Swaps the last four characters for ".png", so "clip.mp4" becomes "clip.png". A name
			// shorter than four characters throws here, after the copy but before the delete, so
			// the source is kept.
			String thumbName = fileName.substring(0, fileName.length() - 4)
					+ ".png";

			// Passes the source Uri so the media store's own thumbnail can be used. This must run
			// before the delete below, while the Uri still resolves.
			createVideoThumbnail(thumbName, sourceUri);

			context.getContentResolver().delete(sourceUri, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes the bundled video icon as the thumbnail, scaled to 60 by 60 and compressed as JPEG at
	 * quality 40. SDcard videos use it, and it is the fallback when the media-store lookup throws.
	 */
	private void createVideoThumbnail(String thumbName) {

		try {
			File file = new File(Environment.getExternalStorageDirectory()
					+ File.separator + context.getString(R.string.foldername)
					+ File.separator
					+ context.getString(R.string.secondfoldername)
					+ File.separator
					+ context.getString(R.string.defaultVideoFolder)
					+ File.separator + context.getString(R.string.thumbFolder)
					+ File.separator + thumbName);
			BitmapDrawable bitmapDrawable = (BitmapDrawable) context
					.getResources().getDrawable(R.drawable.video);

			int w = 60;
			int h = 60;

			Bitmap bit = bitmapDrawable.getBitmap();

			Bitmap output = Bitmap.createScaledBitmap(bit, w, h, true);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			output.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
			file.createNewFile();
			FileOutputStream fo = new FileOutputStream(file);
			fo.write(bytes.toByteArray());
			fo.close();
			output.recycle();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the row id behind the Uri, asks the media store for its micro thumbnail, scales that
	 * to 60 by 60 and saves it as PNG at quality 90.
	 */
	private void createVideoThumbnail(String thumbName, Uri sourceUri) {
		final File file = new File(Environment.getExternalStorageDirectory()
				+ File.separator + context.getString(R.string.foldername)
				+ File.separator + context.getString(R.string.secondfoldername)
				+ File.separator + context.getString(R.string.defaultVideoFolder)
				+ File.separator + context.getString(R.string.thumbFolder)
				+ File.separator + thumbName);

		try {
			String[] projection = { MediaStore.Video.Thumbnails._ID };
			Cursor cursor = context.getContentResolver().query(sourceUri, projection, null,
					null, null);

			// An empty cursor writes nothing and does not fall back to the icon. Only an exception
			// triggers the fallback, for example when getThumbnail returns null and scaling then
			// throws.
			if (cursor.moveToFirst()) {
				int fileColumnID = cursor.getInt(0);
				Bitmap src = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
						fileColumnID, MediaStore.Video.Thumbnails.MICRO_KIND, null);
				Bitmap output = Bitmap.createScaledBitmap(src, 60, 60, true);
				FileOutputStream out = new FileOutputStream(file);

				output.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.close();

				output.recycle();
			}
			cursor.close();

		} catch (Exception e) {
			// fall back to the default video icon
			createVideoThumbnail(thumbName);
		}

	}

	/**
	 * Side Effect ! This method will delete the audio from the source
	 * 
	 * @param sourceUri
	 * @param vaultPath
	 */
	public void saveAudioToVaultFromGallery(Uri sourceUri, String vaultPath) {
		try {
			InputStream in = context.getContentResolver().openInputStream(
					sourceUri);
			Cursor curAudio = context.getContentResolver().query(sourceUri,
					null, null, null, null);
			String fileName = "";
			String filePath = "";
			if (curAudio.moveToFirst()) {
				// Unlike the image and video paths, audio reads both the display name and the
				// stored file path by column name.
				fileName = lastPathComponent(curAudio.getString(curAudio
						.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
				filePath = curAudio.getString(curAudio
						.getColumnIndex(MediaStore.Audio.Media.DATA));
			}
			curAudio.close();
			File newFile = new File(vaultPath + File.separator + fileName);
			OutputStream out = new FileOutputStream(newFile);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
			String thumbName = fileName.substring(0, fileName.length() - 4)
					+ ".png";
			createAudioThumbnail(thumbName);
			context.getContentResolver().delete(sourceUri, null, null);
			// After the resolver delete, the file at the stored path is also removed if it still
			// exists. With no row the path is empty, exists() is false, and nothing more is
			// deleted.
			File delFile = new File(filePath);
			if (delFile.exists()) {
				delFile.delete();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Side Effect ! This method will delete the file from the source. It takes the documents that
	 * are shared through a content Uri with a type other than image, video or audio.
	 * 
	 * @param sourceUri
	 * @param vaultPath
	 */
	public void saveOtherFilesToVaultFromGallery(Uri sourceUri, String vaultPath) {
		try {
			InputStream in = context.getContentResolver().openInputStream(
					sourceUri);
			Cursor curOther = context.getContentResolver().query(sourceUri,
					null, null, null, null);
			String fileName = "";
			if (curOther.moveToFirst()) {
				fileName = lastPathComponent(curOther.getString(curOther
						.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
			}
			curOther.close();
			// Streams the whole input to the vault and replaces any file of the same name there.
			Files.copy(in, new File(vaultPath + File.separator + fileName).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			in.close();
			// Uses the same four-character swap as video, so "notes.pdf" gives "notes.png" in the
			// other-files thumb folder.
			createOtherThumbnail(fileName.substring(0, fileName.length() - 4)
					+ ".png");
			context.getContentResolver().delete(sourceUri, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createAudioThumbnail(String thumbName) {
		try {
			File file = new File(
					Environment.getExternalStorageDirectory()
							+ File.separator
							+ context.getString(R.string.foldername)
							+ File.separator
							+ context.getString(R.string.secondfoldername)
							+ File.separator
							+ context.getString(R.string.defaultAudioFolder)
							+ File.separator + context.getString(R.string.thumbFolder)
							+ File.separator + thumbName);
			// The audio icon is written at its bundled size, unlike the video icon, which is
			// scaled to 60 by 60.
			BitmapDrawable bitmapDrawable = (BitmapDrawable) context
					.getResources().getDrawable(R.drawable.audio);

			// shared resource bitmap, so it is not recycled here
			Bitmap output = bitmapDrawable.getBitmap();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			output.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
			file.createNewFile();
			FileOutputStream fo = new FileOutputStream(file);
			fo.write(bytes.toByteArray());
			fo.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	private void createOtherThumbnail(String thumbName) {
		try {
			File file = new File(
					Environment.getExternalStorageDirectory()
							+ File.separator
							+ context.getString(R.string.foldername)
							+ File.separator
							+ context.getString(R.string.secondfoldername)
							+ File.separator
							+ context.getString(R.string.defaultOtherFolder)
							+ File.separator + context.getString(R.string.thumbFolder)
							+ File.separator + thumbName);
			// The other-files icon is also written unscaled, as JPEG at quality 40.
			BitmapDrawable bitmapDrawable = (BitmapDrawable) context
					.getResources().getDrawable(R.drawable.other);

			// shared resource bitmap, so it is not recycled here
			Bitmap output = bitmapDrawable.getBitmap();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			output.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
			file.createNewFile();
			FileOutputStream fo = new FileOutputStream(file);
			fo.write(bytes.toByteArray());
			fo.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void hideImageFile(String from, String to) {

		try {
			// Only "%20" is decoded. A path that arrived as "sdcard/my%20pic.jpg" becomes
			// "sdcard/my pic.jpg".
			from = from.replace("%20", " ");
			File fromFile = new File(File.separator + from);
			// The name part keeps its leading separator. From "sdcard/pics/a.jpg" it is "/a.jpg",
			// so the target is the vault path, a separator, then "/a.jpg".
			File toFile = new File(to
					+ File.separator
					+ from.substring(from.lastIndexOf(File.separator),
							from.length()));
			InputStream in = new FileInputStream(fromFile);
			// A second stream is opened because the copy loop consumes the first; this one feeds
			// the thumbnail decoder.
			InputStream is = new FileInputStream(fromFile);

			OutputStream out = new FileOutputStream(toFile);

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();

			// The image thumbnail keeps the full file name with its extension, which matches
			// getThumbFile leaving image names unchanged.
			createImageThumbnail(
					is,
					from.substring(from.lastIndexOf(File.separator),
							from.length()));
			is.close();

			// The source is deleted only when no step above threw. All errors are swallowed, so
			// the caller cannot tell a failed move from a finished one.
			if (fromFile.exists()) {
				fromFile.delete();
			}

		} catch (Exception e) {

		}

	}

	public void hideVideoFile(String from, String to) {

		try {
			from = from.replace("%20", " ");
			File fromFile = new File(File.separator + from);
			File toFile = new File(to
					+ File.separator
					+ from.substring(from.lastIndexOf(File.separator),
							from.length()));

			InputStream in = new FileInputStream(fromFile);
			OutputStream out = new FileOutputStream(toFile);

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();

			// Goes from the last "/" up to four characters before the end: "sdcard/v/clip.mp4"
			// gives "/clip.png".
			String thumbName = from.substring(from.lastIndexOf("/"),
					from.length() - 4)
					+ ".png";
			// Videos from this route always get the default icon, not a frame from the video.
			createVideoThumbnail(thumbName);

			if (fromFile.exists()) {
				fromFile.delete();
			}

		} catch (Exception e) {

		}

	}

	public void hideAudioFile(String from, String to) {

		try {
			from = from.replace("%20", " ");
			File fromFile = new File(File.separator + from);
			File toFile = new File(to
					+ File.separator
					+ from.substring(from.lastIndexOf(File.separator),
							from.length()));

			InputStream in = new FileInputStream(fromFile);
			OutputStream out = new FileOutputStream(toFile);

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();

			String thumbName = from.substring(from.lastIndexOf("/"),
					from.length() - 4)
					+ ".png";
			createAudioThumbnail(thumbName);

			if (fromFile.exists()) {
				fromFile.delete();
			} else {
				// Reached when the source no longer exists after the copy.
				System.out.println("not deleted");
			}

		} catch (Exception e) {

		}

	}

	public void hideOtherFile(String from, String to) {

		try {
			from = from.replace("%20", " ");
			File fromFile = new File(File.separator + from);
			File toFile = new File(to
					+ File.separator
					+ from.substring(from.lastIndexOf(File.separator),
							from.length()));

			InputStream in = new FileInputStream(fromFile);
			OutputStream out = new FileOutputStream(toFile);

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();

			String thumbName = from.substring(from.lastIndexOf("/"),
					from.length() - 4)
					+ ".png";
			createOtherThumbnail(thumbName);

			if (fromFile.exists()) {
				fromFile.delete();
			}

		} catch (Exception e) {

		}

	}

	// creates the default folder
	public void createDefaultFolders() {
		// createFolderonsdcard uses mkdir, which creates one level only. Each parent is therefore
		// listed before its children, and reordering these calls would leave deeper folders
		// missing on a fresh device.
		createFolderonsdcard(context.getString(R.string.foldername));
		createFolderonsdcard(context.getString(R.string.foldername)
				+ File.separator + context.getString(R.string.secondfoldername));
		createFolderonsdcard(context.getString(R.string.foldername)
				+ File.separator + context.getString(R.string.secondfoldername)
				+ File.separator + context.getString(R.string.defaultImageFolder));
		createFolderonsdcard(context.getString(R.string.foldername)
				+ File.separator + context.getString(R.string.secondfoldername)
				+ File.separator + context.getString(R.string.defaultImageFolder)
				+ File.separator + context.getString(R.string.thumbFolder));
		createFolderonsdcard(context.getString(R.string.foldername)
				+ File.separator + context.getString(R.string.secondfoldername)
				+ File.separator + context.getString(R.string.defaultVideoFolder));
		createFolderonsdcard(context.getString(R.string.foldername)
				+ File.separator + context.getString(R.string.secondfoldername)
				+ File.separator + context.getString(R.string.defaultVideoFolder)
				+ File.separator + context.getString(R.string.thumbFolder));

		createFolderonsdcard(context.getString(R.string.foldername)
				+ File.separator + context.getString(R.string.secondfoldername)
				+ File.separator + context.getString(R.string.defaultAudioFolder));
		createFolderonsdcard(context.getString(R.string.foldername)
				+ File.separator + context.getString(R.string.secondfoldername)
				+ File.separator + context.getString(R.string.defaultAudioFolder)
				+ File.separator + context.getString(R.string.thumbFolder));
		
		createFolderonsdcard(context.getString(R.string.foldername)
				+ File.separator + context.getString(R.string.secondfoldername)
				+ File.separator + context.getString(R.string.defaultOtherFolder));
		createFolderonsdcard(context.getString(R.string.foldername)
				+ File.separator + context.getString(R.string.secondfoldername)
				+ File.separator + context.getString(R.string.defaultOtherFolder)
				+ File.separator + context.getString(R.string.thumbFolder));

	}

	// method to create folder in sd card
	public String createFolderonsdcard(String foldername) {
		// A failed mkdir is ignored. The path is returned either way, so callers that list it then
		// find the folder absent.
		File f = new File(Environment.getExternalStorageDirectory()
				+ File.separator + foldername);
		if (!f.exists()) {
			f.mkdir();
		}
		return f.getPath();
	}

	public boolean renameFile(String from, String to) {
		File f1 = new File(Environment.getExternalStorageDirectory()
				+ File.separator + from);
		File f2 = new File(Environment.getExternalStorageDirectory()
				+ File.separator + to);
		// Both paths are relative to external storage. The result is renameTo's, which is false
		// when the move fails, for example when the target folder is missing.
		return f1.renameTo(f2);
	}

	public void deleteFile(String fileName) {
		File delFile = new File(Environment.getExternalStorageDirectory()
				+ File.separator + fileName);
		// A missing file is skipped. A failed delete is not reported, and File.delete removes a
		// directory only when it is empty.
		if (delFile.exists()) {
			delFile.delete();
		}

	}

	public void unhideFile(String from, String to) {
		try {

			// The source is relative to external storage, while the destination folder is an
			// absolute path, the reverse of the hide methods.
			File fromFile = new File(Environment.getExternalStorageDirectory()
					+ File.separator + from);

			File toFile = new File(to
					+ File.separator
					+ from.substring(from.lastIndexOf(File.separator),
							from.length()));
			InputStream in = new FileInputStream(fromFile);
			OutputStream out = new FileOutputStream(toFile);

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();

			// The vault copy is removed only after the copy loop finishes without an exception.
			if (fromFile.exists()) {
				fromFile.delete();
			}
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	// to calculate the size of the folder in sdcard
	public long getFileSize(String filename) {
		long size = 0;
		try {
			File file = new File(Environment.getExternalStorageDirectory()
					+ File.separator + filename);
			if (file.isDirectory()) {
				// listFiles returns null for an unreadable folder. The resulting exception is
				// caught below, and the total reached so far is returned.
				for (File temp : file.listFiles()) {
					if (temp.isFile()) {
						size = size + temp.length();
					} else {
						// The subfolder is named relative to external storage, as getFileSize
						// expects, and its total is added to this folder's.
						size = size + getFileSize(filename + File.separator + temp.getName());
					}
				}
			} else {
				// A plain file gives its length, and a missing path gives 0 because File.length
				// returns 0 then.
				size = file.length();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		// Each call sums its own folder, so a second call on the same instance starts from zero.
		return size;
	}

	/**
	 * The thumbnail of a file in a hidden folder, relative to external storage. It sits in the thumb
	 * folder of the folder's category; images keep their name, and the other types take ".png" in
	 * place of the last four characters.
	 */
	public String getThumbFile(String folder, String name) {
		// Takes the third path segment as the category, so "root/second/Cat" gives "Cat". A folder
		// with fewer than three segments throws ArrayIndexOutOfBoundsException.
		String category = folder.split(File.separator)[2];
		if (!category.equals(context.getString(R.string.defaultImageFolder))) {
			// For example, "clip.mp4" becomes "clip.png". Math.max turns a name of four characters
			// or fewer into just ".png" instead of throwing.
			name = name.substring(0, Math.max(0, name.length() - 4)) + ".png";
		}
		return context.getString(R.string.foldername) + File.separator
				+ context.getString(R.string.secondfoldername) + File.separator + category
				+ File.separator + context.getString(R.string.thumbFolder) + File.separator + name;
	}

	// to check whether the filename is a directory or a file.
	public boolean isDir(String fileName) {
		File file = new File(Environment.getExternalStorageDirectory()
				+ File.separator + fileName);
		return file.isDirectory();
	}

	public String[] getFolderNames(String rootFolder) {
		ArrayList<String> dirNames = new ArrayList<String>();
		String[] folderNameList = null;

		// Creating the second-level folder first lets a fresh install be listed at once. mkdir
		// succeeds only if the root folder already exists.
		String folderPath = createFolderonsdcard(rootFolder + File.separator
				+ context.getString(R.string.secondfoldername));
		File file = new File(folderPath);
		// Returns null, not an empty array, when the folder is missing or has no entries. A folder
		// holding only the thumb folder gives an empty array.
		if (file.exists() && (file.listFiles().length > 0)) {
			for (File temp : file.listFiles()) {
				if (temp.isDirectory()) {
					if (!temp.getName().equals(context.getString(R.string.thumbFolder))) {
						dirNames.add(temp.getName());
					}
				}
			}

			folderNameList = new String[dirNames.size()];
			for (int k = 0; k < dirNames.size(); k++) {
				folderNameList[k] = dirNames.get(k);
			}
			return folderNameList;
		} else {
			return folderNameList;
		}
	}

	public ArrayList<String> getFileNames(String folderName) {
		ArrayList<String> filenames = new ArrayList<String>();
		String folderPath = createFolderonsdcard(folderName);
		File file = new File(folderPath);

		if (file.exists() && (file.listFiles().length > 0)) {
			for (File temp : file.listFiles()) {
				// Keeps files and subfolders alike and drops only the entry named like the thumb
				// folder.
				if (!temp.getName().equals(context.getString(R.string.thumbFolder))) {
					filenames.add(temp.getName());
				}
			}
			return filenames;
		} else {
			return filenames;
		}
	}

	public ArrayList<String> getImageFiles(String folderName) {
		ArrayList<String> filenames = new ArrayList<String>();
		String folderPath = createFolderonsdcard(folderName);

		File file = new File(folderPath);

		if (file.exists() && file.listFiles().length > 0) {
			for (File temp : file.listFiles()) {
				// Keeps only regular files, so the thumb folder and any other subfolders are left
				// out.
				if (temp.isFile()) {
					filenames.add(temp.getName());
				}
			}
			return filenames;
		} else {
			return filenames;
		}

	}

	public ArrayList<String> getSDCardFiles(String fileName) {
		ArrayList<String> sdCardFiles = new ArrayList<String>();
		// Takes an absolute path rather than one under external storage, and never creates the
		// folder.
		File file = new File(fileName);
		if (file.exists() && file.listFiles().length > 0) {
			for (File temp : file.listFiles()) {
				// Skips entries whose names start with ".", so hidden files and folders are not
				// listed.
				if (!temp.getName().startsWith(".")) {
					sdCardFiles.add(temp.getName());
				}

			}
			return sdCardFiles;
		} else {
			return sdCardFiles;
		}
	}

}
