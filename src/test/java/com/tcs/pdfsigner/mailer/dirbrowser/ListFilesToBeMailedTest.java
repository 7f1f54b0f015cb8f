/*
 * Checks that listSignedFiles, given the output folder, returns the full path of each file under a
 * batch's Signed folder and leaves out files under Processed.
 */
package com.tcs.pdfsigner.mailer.dirbrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ListFilesToBeMailedTest {

	@TempDir
	Path output;

	@Test
	void listsSignedFilesOnly() throws Exception {
		Path signed = Files.createDirectories(output.resolve("batch1").resolve("Signed"));
		Path processed = Files.createDirectories(output.resolve("batch1").resolve("Processed"));
		Files.createFile(signed.resolve("invoice.pdf"));
		Files.createFile(processed.resolve("original.pdf"));

		// Exactly one path is expected, as the string Path.toString gives.
		assertEquals(Arrays.asList(signed.resolve("invoice.pdf").toString()),
				new ListFilesToBeMailed().listSignedFiles(output.toString()));
	}
}
