/*
 * Stores and loads Java-serialized objects, one file per key, under a named subdirectory of the
 * app cache directory. The constructor resolves and creates that directory. put writes an object
 * and get reads it back with an unchecked cast. If the directory could not be created, both
 * methods do nothing: put returns false and get returns null. I/O and class errors are printed and
 * swallowed, never thrown to the caller.
 */
package de.cyreno.android.libs.common_ui.ui_epg.api;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * Simple implementation of a persistent object sharing buffer.
 */
@SuppressWarnings("unused")
public class PersistentBuffer {
	/**
	 * Null marks the directory as unusable; both put and get check it before touching the disk.
	 */
	private File bufferDir = null;

	public PersistentBuffer(Context ctxt, String name) {
		bufferDir = new File(ctxt.getCacheDir(), "buffer/" + name);
		if (!bufferDir.exists()) {
			boolean created = bufferDir.mkdirs();
			if (!created) {
				bufferDir = null;
			}
		}
	}

	public <T> boolean put(String key, T obj) {
		ObjectOutputStream stream = null;

		if (bufferDir != null) {
			try {
				// The key is used directly as the file name, so putting under an existing key
				// overwrites the earlier file.
				stream = new ObjectOutputStream(new FileOutputStream(new File(bufferDir, key)));
				stream.writeObject(obj);
				stream.flush();
				return true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return false;

	}

	/**
	 * The cast is unchecked, so asking for the wrong T fails later at the caller's use site, not
	 * inside this method.
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String key) {
		ObjectInputStream stream = null;
		T result = null;

		if (bufferDir != null) {
			File file = new File(bufferDir, key);
			if (file.exists()) {
				try {
					FileInputStream in = new FileInputStream(file);
					try {
						stream = new ObjectInputStream(in);
					} catch (IOException e) {
						// At this point stream is still null, so the finally block would not close
						// the file; it is closed here before rethrowing.
						in.close();
						throw e;
					}
					result = (T) stream.readObject();
				} catch (StreamCorruptedException e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

		}

		return result;

	}

}
