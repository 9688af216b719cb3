/*
 * Pins down two FileHelper rules: the case-insensitive whitelist of CV file extensions, and taking
 * an extension from the file name only, so dots in directories are ignored.
 */
package hu.dalronor.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hu.dalronor.common.FileHelper;

import org.junit.Test;

/**
 * Which files the CV pickers (SD card, Box, Drive) offer, and the extension the viewers' MIME
 * type look-up gets.
 */
public class FileHelperTest {

	@Test
	public void allowedExtensionsInAnyCase() {
		for (String name : new String[] {"cv.pdf", "Önéletrajz.DOCX", "cv.Doc", "scan.JPG", "photo.png"}) {
			assertTrue(name, FileHelper.isFileNameWithAllowedExtension(name));
		}
		// Only the final extension counts, so cv.pdf.exe is refused, and a bare word or a trailing
		// dot has no extension that could match.
		for (String name : new String[] {"cv.pdf.exe", "notes.txt", "pdf", "cv."}) {
			assertFalse(name, FileHelper.isFileNameWithAllowedExtension(name));
		}
	}

	@Test
	public void extensionIsAfterTheLastDotOfTheName() {
		assertEquals("pdf", FileHelper.getExtension("/storage/emulated/0/Android/data/app.v2/files/oneletrajz.M5w7eTZdom.pdf"));
		assertEquals("docx", FileHelper.getExtension("cv.docx"));
		// The dot in dir.v2 is in a directory, and the name cv has none, so the result is empty
		// rather than v2/cv.
		assertEquals("", FileHelper.getExtension("/storage/dir.v2/cv"));
	}
}
