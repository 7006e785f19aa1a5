/*
 * Persists Java-serialized objects as files in the app's private storage, using the cache id as
 * the file name. A single instance, created on the first getInstance call, keeps the Context and a
 * set of stream fields. Each write or read method opens these fields, uses them, and then hands
 * them to flushAndreleaseWriter or releaseReader to close and clear. Lists are stored as an int
 * count followed by each element, so readArrayList only reads files written by writeArrayList. I/O
 * and deserialization failures are printed and swallowed rather than thrown.
 */
package com.fenrinor.jujin.solid;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.ArrayList;

public class CacheHelper {
	
	private static CacheHelper mInstance;
	private Context mAppContext;
	/**
	 * These stream fields are shared by every call on the one instance, so a read or write must
	 * finish before another one begins.
	 */
	private FileInputStream mFileInputStream = null;
	private FileOutputStream mFileOutputStream = null;
	private ObjectOutputStream mObjectOutputStream = null;
	private ObjectInputStream mObjectInputStream = null;
	
	private CacheHelper(Context aContext) {
		mAppContext = aContext;
	}
	
	/**
	 * The Context passed on the first call is kept for good; later calls return that same instance
	 * and ignore their argument.
	 */
	public static CacheHelper getInstance(Context aContext) {
		if (mInstance == null) {
			synchronized (CacheHelper.class) {
				if (mInstance == null) {
					mInstance = new CacheHelper(aContext);
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * Flushes the object stream before the file stream so buffered serialized bytes reach the
	 * file, then closes both and nulls the fields; if a close throws, the fields after it keep
	 * their old streams.
	 */
	private void flushAndreleaseWriter() {
		try {
			mObjectOutputStream.flush();
			mFileOutputStream.flush();
			mObjectOutputStream.close();
			mObjectOutputStream = null;
			mFileOutputStream.close();
			mFileOutputStream = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void releaseReader() {
		try {
			mObjectInputStream.close();
			mObjectInputStream = null;
			mFileInputStream.close();
			mFileInputStream = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void writeObject(String aCacheId, Object aObj) {
		try {
			// MODE_PRIVATE truncates any existing file with this name, so each write replaces the
			// previous cache entry.
			mFileOutputStream = mAppContext.openFileOutput(aCacheId, Context.MODE_PRIVATE);
			mObjectOutputStream = new ObjectOutputStream(
					mFileOutputStream);
			// aObj and everything it references must be Serializable, otherwise this throws an
			// IOException that is only printed, not passed to the caller.
			mObjectOutputStream.writeObject(aObj);
			flushAndreleaseWriter();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when the file is missing, cannot be deserialized or names an unknown class, and
	 * also when null was stored, so callers cannot tell these cases apart.
	 */
	public Object readObject(String aCacheId) {
		Object obj = null;
		try {
			mFileInputStream = mAppContext.openFileInput(aCacheId);
			mObjectInputStream = new ObjectInputStream(
					mFileInputStream);
			obj = mObjectInputStream.readObject();
			releaseReader();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * Writes the element count first, then each element in order.
	 */
	public <T> void writeArrayList(String aCacheId, ArrayList<T> aArray) {
		// size() runs before the try block, so a null list throws NullPointerException to the
		// caller instead of being printed.
		int count = aArray.size();
		try {
			mFileOutputStream = mAppContext.openFileOutput(aCacheId, Context.MODE_PRIVATE);
			mObjectOutputStream = new ObjectOutputStream(
					mFileOutputStream);
			// For a three-element list, the file holds the int 3 followed by the three objects in
			// list order.
			mObjectOutputStream.writeInt(count);
			for (int i = 0; i < count; i++) {
				mObjectOutputStream.writeObject(aArray.get(i));
			}
			flushAndreleaseWriter();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads elements written by writeArrayList and appends them to aArray.
	 */
	@SuppressWarnings("unchecked")
	public <T> void readArrayList(String aCacheId, ArrayList<T> aArray) {
		// Elements are appended to whatever aArray already holds; if reading fails partway, the
		// elements read so far stay in the list.
		int count = 0;
		try {
			mFileInputStream = mAppContext.openFileInput(aCacheId);
			mObjectInputStream = new ObjectInputStream(mFileInputStream);
			count = mObjectInputStream.readInt();
			T t = null;
			for (int i = 0; i < count; i++) {
				// The cast is unchecked, so an element of the wrong type only shows up later as a
				// ClassCastException wherever the caller uses it.
				t = (T)mObjectInputStream.readObject();
				aArray.add(t);
			}
			releaseReader();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
