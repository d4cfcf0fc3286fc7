package com.talsaria.iotalk.egg.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * File helpers for the sticker folders.
 */
public class WriterReadFile {

	/** Names of the files in a folder, sorted; empty when the folder does not exist. */
	public static ArrayList<String> getFileListinFolder(String path) {
		ArrayList<String> names = new ArrayList<String>();
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) names.add(f.getName());
			}
		}
		String[] sorted = names.toArray(new String[0]);
		Arrays.sort(sorted);
		return new ArrayList<String>(Arrays.asList(sorted));
	}
}
