/*
 * Holds one listed file's name, path, size in bytes and display time. It is Parcelable so it can
 * travel in intents and bundles. writeToParcel and createFromParcel must use the same field order:
 * name, path, size, then time.
 */
package com.brinetix.tvmirrorclient.httpfiles.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One listed file: its name, path, size in bytes and last-modified time as shown in the list.
 */
public class FileInfo implements Parcelable {
    public String name;
    public String path;
    public long size;
    /**
     * Kept as preformatted text, not as a timestamp.
     */
    public String time;

    public FileInfo(String name, String path, long size, String time) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public String getTime() {
        return time;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeString(time);
    }

    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            // Reads the fields in the order writeToParcel wrote them. Reordering either method
            // would shift values into the wrong fields.
            return new FileInfo(in.readString(), in.readString(), in.readLong(), in.readString());
        }

        @Override
        public FileInfo[] newArray(int size) {
            // Used by Parcel to build typed arrays, with null slots until they are filled.
            return new FileInfo[size];
        }
    };
}
