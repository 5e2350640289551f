/*
 * Unpacks a zip archive onto disk, creating folders as its entries need them and copying each file
 * entry's bytes through a buffer.
 */
package wj.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

	/**
	 * Unpacks every entry of the zip, folders included, under folder. A file that is not a zip
	 * archive throws.
	 */
	public static void upZipFile(File zip, String folder) throws IOException {
		try (ZipFile zipFile = new ZipFile(zip)) {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Each entry name is resolved under folder as it stands, so "levels/1.json" lands
				// in folder/levels/1.json.
				File target = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// A file entry can come before its folder's own entry, or without one, so its
				// parent folders are made here too.
				target.getParentFile().mkdirs();
				try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0; ) {
						out.write(buffer, 0, n);
					}
				}
			}
		}
	}
}
