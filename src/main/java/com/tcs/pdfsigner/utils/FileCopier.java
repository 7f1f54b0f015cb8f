/*
 * Copies a file by reading it fully into memory in 1000-byte chunks and then writing the bytes to
 * the target, reporting success as a boolean instead of throwing.
 */
package com.tcs.pdfsigner.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileCopier {

	/**
	 * This method will copy from source file to destination file.
	 * @return Success / Failure
	 */
	public static boolean copyFile(Class cls,String file,String toFile) {

		ByteArrayOutputStream out;
		try (InputStream in = new FileInputStream(file)) {
			out = new ByteArrayOutputStream();
			int count;
			do {
				byte[] buffer = new byte[1000];
				// read returns -1 at end of file, which ends the loop without writing anything
				// more.
				count = in.read(buffer);
				if (count != -1) {
					out.write(buffer, 0, count);
				}
			} while (count > 0);

			in.close();
			byte[] data = out.toByteArray();
			out.close();

			// The target file is overwritten; a write failure prints a stack trace and returns
			// false.
			try (FileOutputStream fileOut = new FileOutputStream(toFile)) {
				fileOut.write(data);
				return true;
			} catch (Exception e) {
				e.printStackTrace();

			}
			return false;

		} catch (IOException e) {

			return false;
		} catch (Throwable e) {
             e.printStackTrace();
			 return false;
		}
	}
}
