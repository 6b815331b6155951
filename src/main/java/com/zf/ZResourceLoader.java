package com.zf;

import android.app.Activity;
import android.content.res.AssetManager;

import com.zf.utils.ZLog;
import com.zf3.core.ServiceLocator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZResourceLoader {

	public static final String TAG = "ZResourceLoader";

	/**
	 * Path prefixes; each is removed with String.replace, which drops every occurrence of the
	 * prefix text, not just the leading one.
	 */
	final static String absolute = "/";
	final static String assets = "assets://";
	final static String external = "external://";
	final static String	internal = "internal://";

	/**
	 * Both fields are filled when the loader is constructed, so ServiceLocator must already hold
	 * an activity; a null activity would make the next initializer throw.
	 */
	private Activity m_activity = ServiceLocator.instance().getActivity();
	private AssetManager m_assetManager = m_activity.getAssets();

	/**
	 * A missing internal file yields a null stream and a warning, while a missing absolute file or
	 * asset throws IOException to the caller, whose catch block then logs it.
	 */
	private static InputStream getInputStream(Activity activity, AssetManager assetManager, String path) throws IOException {
		InputStream inputStream = null;
		if (path.startsWith(internal)) {
			path = path.replace(internal, "");
			File file = new File(activity.getFilesDir(), path);
			try {
				inputStream = new FileInputStream(file);
			}
			catch (Exception e) {
				inputStream = null;
				ZLog.w(TAG, e.getMessage());
			}
		}
		else if (path.startsWith(absolute)) {
			File file = new File(path);
			inputStream = new FileInputStream(file);
		}
		else {
			if (path.startsWith(assets)) {
				path = path.replace(assets, "");
			}
			// Anything not internal or absolute, including an unprefixed name such as
			// "textures/a.png", is treated as an asset path.
			inputStream = assetManager.open(path);
		}

		return inputStream;
	}

	/**
	 * Closing failures are only printed, so cleanup in finally blocks never replaces the method's
	 * result with an exception.
	 */
	private static void quietlyClose(InputStream inputStream) {
		if (inputStream != null) {
			try {
				inputStream.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * mkdirs also creates every missing parent; its result is ignored, so an already existing
	 * folder is not an error.
	 */
	public void createFolder(String path) {
		if (path.startsWith(internal)) {
			path = path.replace(internal, "");

			File file = new File(m_activity.getFilesDir(), path);
			file.mkdirs();
			return;
		}

		if (path.startsWith(absolute)) {
			File file = new File(path);
			file.mkdirs();
			return;
		}

		ZLog.i(TAG, "Can't create anything in assets");
	}

	// Return the path to the internal cache directory.
	public String getCachePath() {
		String cachePath = null;
		try {
			File cacheDir = m_activity.getCacheDir();
			cachePath = cacheDir.getAbsolutePath();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return cachePath;
	}

	public String[] getFiles(String path, String startWith, String endWith) {
		ArrayList<String> files = new ArrayList<String>();

		boolean internal_path = path.startsWith(internal);
		if (internal_path) {
			path = path.replace(internal, "");

			File stage_dir = new File(m_activity.getFilesDir(), path);
			File[] file_list = stage_dir.listFiles();
			// listFiles returns null when the folder is missing or is not a directory.
			if (file_list != null) {
				for (File file : file_list) {
					String file_name = file.getName();
					if (file_name.startsWith(startWith) && file_name.endsWith(endWith)) {
						files.add(file_name);
					}
				}
			}
		} else {
			ZLog.i(TAG, "Folder not exists");
		}

		String[] outFiles = null;
		int size = files.size();
		if (size != 0) {
			outFiles = new String[size];
			files.toArray(outFiles);
		}
		return outFiles;
	}

	// Return the path to the internal files directory.
	public String getInternalStoragePath() {
		String internal_path = null;
		try {
			File filesDir = m_activity.getFilesDir();
			internal_path = filesDir.getAbsolutePath();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return internal_path;
	}

	public boolean hasZipEntry(String path, String entryName) {
		if (path == null || entryName == null) {
			return false;
		}
		boolean found = false;

		InputStream inputStream = null;
		ZipInputStream zipInputStream = null;
		try {
			inputStream = getInputStream(m_activity, m_assetManager, path);
			zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
			ZipEntry zipEntry = null;

			// while there are entries I process them
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				// Matches case-insensitively either the whole entry name or its trailing path
				// segments, so entryName "level1.bin" matches "data/Level1.BIN" but not
				// "data/xlevel1.bin".
				if (zipEntry.getName().equalsIgnoreCase(entryName) || zipEntry.getName().toLowerCase().endsWith("/" + entryName.toLowerCase())) {
					found = true;
					break;
				}
			}
		}
		catch (Exception e) {
			ZLog.w(TAG, "Error while reading zip file: " + path);
			e.printStackTrace();
		}
		finally {
			// The zip stream wraps inputStream, so closing it closes the source as well; the
			// second call covers the case where the ZipInputStream was never created.
			quietlyClose(zipInputStream);
			quietlyClose(inputStream);
		}

		return found;
	}

	public boolean isFileExists(String path) {
		boolean res = true;
		if (path.startsWith(internal)) {
			path = path.replace(internal, "");

			File file = new File(m_activity.getFilesDir(), path);
			return file.exists();
		}

		if (path.startsWith(absolute)) {
			File file = new File(path);
			return file.exists();
		}

		return res;
	}

	/**
	 * Returns the whole stream as bytes, or null if it cannot be opened or read, including a
	 * missing internal file, whose null stream makes read throw.
	 */
	public byte[] loadData(String path) {
		byte[] bytes;
		InputStream inputStream = null;
		try {
			inputStream = getInputStream(m_activity, m_assetManager, path);
			// Read to the end: available() may report less than the whole stream.
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}
			bytes = outputStream.toByteArray();
		}
		catch (Exception e) {
			ZLog.i(TAG, "Can't load data: " + path);
			e.printStackTrace();
			bytes = null;
		}
		finally {
			quietlyClose(inputStream);
		}

		return bytes;
	}

	/**
	 * Unlike loadData, a missing entry or a read error gives an empty array, and only null
	 * arguments give null.
	 */
	public byte[] loadZip(String path, String entryName) {
		byte[] bytes = null;
		if (path == null || entryName == null) {
			return bytes;
		}

		InputStream inputStream = null;
		try {
			inputStream = getInputStream(m_activity, m_assetManager, path);
			ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
			ZipEntry zipEntry = null;

			// while there are entries I process them
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				if (zipEntry.getName().equalsIgnoreCase(entryName) || zipEntry.getName().toLowerCase().endsWith("/" + entryName.toLowerCase())) {
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len;
					// read on a ZipInputStream stops at the end of the current entry, so this
					// copies just the matched entry's uncompressed bytes.
					while ((len = zipInputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, len);
					}
					bytes = outputStream.toByteArray();
					// Returning here still runs the finally block, which closes the source stream.
					return bytes;
				}
			}
			ZLog.w(TAG, String.format("File '%s' is not found in archive '%s'", entryName, path));
			bytes = new byte[0];
		}
		catch (Exception e) {
			ZLog.w(TAG, "Can't load data: " + path);
			e.printStackTrace();
			bytes = new byte[0];
		}
		finally {
			quietlyClose(inputStream);
		}

		return bytes;
	}

	/**
	 * Deletes one file or an empty directory; delete's result is ignored, so a failure goes
	 * unreported.
	 */
	public void remove(String path) {
		if (path.startsWith(internal)) {
			path = path.replace(internal, "");

			File file = new File(m_activity.getFilesDir(), path);
			file.delete();
			return;
		}

		if (path.startsWith(absolute)) {
			File file = new File(path);
			file.delete();
			return;
		}

		ZLog.i(TAG, "Can't remove anything from assets");
	}

	/**
	 * Deletes the folder's direct children and then the folder; a child that is itself a non-empty
	 * folder is not removed, and that leaves the parent folder in place as well.
	 */
	public void removeFolder(String path) {
		File baseDir = null;
		if (path.startsWith(internal)) {
			path = path.replace(internal, "");
			baseDir = m_activity.getFilesDir();
		}
		else if (!path.startsWith(absolute)) {
			ZLog.i(TAG, "Can't remove anything from assets");
			return;
		}

		// For an absolute path baseDir stays null, and new File(null, path) resolves path on its
		// own.
		File file = new File(baseDir, path);
		if (file.exists()) {
			File[] childFiles = file.listFiles();
			for (File child : childFiles) {
				child.delete();
			}
			file.delete();
		}
	}

	public void saveData(byte[] data, String path) {
		try {
			OutputStream outputStream = null;
			if (path.startsWith(internal) || path.startsWith(external)) {
				boolean internal_flag = path.startsWith(internal);
				if (internal_flag) {
					path = path.replace(internal, "");
				}
				else {
					path = path.replace(external, "");
				}

				String folder = path.substring(0, Math.max(path.lastIndexOf('/'), 0));
				String fileName = path.substring(path.lastIndexOf('/') + 1);
				File dir = internal_flag ? m_activity.getFilesDir() : m_activity.getExternalFilesDir(null);

				File folderDir = new File(dir, folder);
				folderDir.mkdirs();

				File file = new File(folderDir, fileName);
				outputStream = new BufferedOutputStream(new FileOutputStream(file));
			}
			else if (path.startsWith(absolute)) {
				outputStream = new BufferedOutputStream(new FileOutputStream(new File(path)));
			}
			else {
				ZLog.i(TAG, "No rule for writing");
				return;
			}

			try {
				outputStream.write(data);
			}
			finally {
				// Closing flushes the BufferedOutputStream; without it the tail of data could stay
				// unwritten.
				outputStream.close();
			}
		}
		catch (Exception e) {
			ZLog.i(TAG, "Can't save data: " + path);
			e.printStackTrace();
		}

	}

}
