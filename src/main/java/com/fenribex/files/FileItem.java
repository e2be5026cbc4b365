package com.fenribex.files;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenribex.util.FileUtils;

import java.io.File;
import java.util.Date;

/**
 * A file or directory shown in the file browser. The file is not touched on construction, so an
 * item may wrap null.
 */
public class FileItem implements Parcelable {

	public static final Parcelable.Creator<FileItem> CREATOR = new Parcelable.Creator<FileItem>() {
		@Override
		public FileItem createFromParcel(Parcel in) {
			return new FileItem(new File(in.readString()));
		}

		@Override
		public FileItem[] newArray(int size) {
			return new FileItem[size];
		}
	};

	private final File file;

	public FileItem(File file) {
		this.file = file;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/** Extension without the dot, "" when there is none. */
	public String getExtension() {
		return FileUtils.getExtension(getFileName());
	}

	public File getFile() {
		return file;
	}

	public String getFileName() {
		return file.getName();
	}

	public Date getLastModifiedDate() {
		return new Date(file.lastModified());
	}

	public boolean isDirectory() {
		return file.isDirectory();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(file.getAbsolutePath());
	}

}
