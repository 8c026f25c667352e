/*
 * Reads and writes an array of PillsData as one Java-serialized object in the file at the given
 * path.
 */
package com.qualatra.pill.utils;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class AppData {

	@Deprecated
	public static void saveData(String path, PillsData[] pills)
			throws IOException {
		ObjectOutputStream output = null;

		FileOutputStream file = new FileOutputStream(path);

		try {
			output = new ObjectOutputStream(file);
			output.writeObject(pills);
			output.close();
		} finally {
			file.close();
		}

		Log.e("Save DATA", path);

	}

	/**
	 * Throws IOException for a missing or unreadable file, and ClassCastException if the file
	 * holds another type; the file stream is closed in finally either way.
	 */
	public static PillsData[] loadData(String path) throws IOException,
			ClassNotFoundException {
		ObjectInputStream input = null;
		PillsData[] obj = null;

		Log.e("Load DATA", path);

		FileInputStream file = new FileInputStream(path);

		try {
			input = new ObjectInputStream(file);
			obj = (PillsData[]) input.readObject();
		} finally {
			file.close();
		}

		Log.e("DATA", "end");

		return obj;
	}

}
