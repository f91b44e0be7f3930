// Stand-in for camera_common's media repository (absent library), written from its callers: folders
// and contents of the device's pictures from MediaStore, with the picture folders on disk as fallback
// when MediaStore answers nothing; listeners are told when the listing changes.
package com.dorvira.camera_common.data.media;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dorvira.camera_common.CameraCommon;
import com.dorvira.camera_common.media.data.MediaConst;
import com.dorvira.camera_common.media.listener.MediaChangeListener;
import com.dorvira.camera_common.media.loader.MediaLoader;
import com.dorvira.camera_common.media.model.MediaContent;
import com.dorvira.camera_common.media.model.MediaFolder;
import com.dorvira.camera_common.media.model.MediaTemplate;
import com.dorvira.camera_common.storage.media.ImageFile;
import com.dorvira.camera_common.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaRepository {

    private static final String TAG = "MediaRepository";
    private static final String TOTAL_BUCKET = "self.bucket.total";
    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.ORIENTATION};

    private static MediaRepository instance;

    private final List<MediaChangeListener> listeners = new CopyOnWriteArrayList<>();
    /** The listing last read, to see whether it changed; null until read. */
    private volatile String lastListing;

    /** One picture of the listing. */
    private static class Entry {
        String id;
        String path;
        String bucketId;
        String bucketName;
        long dateModified;
        int orientation;

        MediaContent toContent() {
            String parent = new File(path).getParent();
            return new MediaContent(Uri.parse(Media.ContentType.IMAGE.name()), id, bucketId, path,
                    parent == null ? "" : parent, dateModified, orientation);
        }
    }

    public static synchronized MediaRepository getInstance() {
        if (instance == null) {
            instance = new MediaRepository();
        }
        return instance;
    }

    /** The all-pictures folder first, then one folder per bucket, newest first. */
    public List<MediaFolder> cloneFolderList() {
        List<Entry> all = readAll();
        Map<String, List<Entry>> buckets = new LinkedHashMap<>();
        for (Entry e : all) {
            List<Entry> list = buckets.get(e.bucketId);
            if (list == null) {
                list = new ArrayList<>();
                buckets.put(e.bucketId, list);
            }
            list.add(e);
        }
        List<MediaFolder> folders = new ArrayList<>();
        folders.add(new MediaFolder(MediaConst.Tag.TOTAL, TOTAL_BUCKET, "", "",
                all.isEmpty() ? "" : all.get(0).path, all.size()));
        for (List<Entry> list : buckets.values()) {
            Entry first = list.get(0);
            String parent = new File(first.path).getParent();
            folders.add(new MediaFolder(MediaConst.Tag.NORMAL, first.bucketId, first.bucketName,
                    parent == null ? "" : parent, first.path, list.size()));
        }
        return folders;
    }

    /** Pictures of the bucket ("self.bucket.total": all), newest first. */
    public List<MediaContent> getContentsAsList(String bucketId) {
        List<MediaContent> contents = new ArrayList<>();
        for (Entry e : readAll()) {
            if (TOTAL_BUCKET.equals(bucketId) || e.bucketId.equals(bucketId)) {
                contents.add(e.toContent());
            }
        }
        return contents;
    }

    /** The folder of the bucket; an empty placeholder for an unknown bucket. */
    public MediaFolder getFolder(String bucketId) {
        for (MediaFolder folder : cloneFolderList()) {
            if (folder.getBucketId().equals(bucketId)) {
                return folder;
            }
        }
        return new MediaFolder(MediaConst.Tag.NORMAL, bucketId, "", "", "", 0);
    }

    /** The picture at path, even one outside the listing; an ERROR placeholder if it is no picture. */
    public MediaContent getMediaFromPath(String path) {
        for (Entry e : readAll()) {
            if (e.path.equals(path)) {
                return e.toContent();
            }
        }
        File file = new File(path);
        if (file.isFile()) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opt);
            if (opt.outWidth > 0 && opt.outHeight > 0) {
                return fromFile(file).toContent();
            }
        }
        return MediaContent.template(MediaTemplate.Tag.ERROR);
    }

    /** The file at path, or null when there is none. */
    public ImageFile load(String path) {
        return new File(path).isFile() ? new ImageFile(path) : null;
    }

    public void addListener(MediaChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MediaChangeListener listener) {
        listeners.remove(listener);
    }

    public void register(MediaChangeListener listener) {
        addListener(listener);
    }

    public void unregister(MediaChangeListener listener) {
        removeListener(listener);
    }

    /** Tells every listener, on the main thread, that the listing changed. */
    public void notifyChanged() {
        lastListing = null;
        CameraCommon.getMainHandler().post(() -> {
            for (MediaChangeListener l : listeners) {
                l.onDataChanged(false);
                l.rotateArrow(false);
                l.onMediaChanged();
            }
        });
    }

    private List<Entry> readAll() {
        List<Entry> list = queryMediaStore();
        if (list.isEmpty()) {
            list = scanFolders();
        }
        StringBuilder listing = new StringBuilder();
        for (Entry e : list) {
            listing.append(e.path).append('|').append(e.dateModified).append('\n');
        }
        String previous = lastListing;
        lastListing = listing.toString();
        if (previous != null && !previous.equals(lastListing)) {
            notifyChanged();
            lastListing = listing.toString();
        }
        return list;
    }

    private List<Entry> queryMediaStore() {
        List<Entry> list = new ArrayList<>();
        Context context = MediaLoader.getContext();
        if (context == null) return list;
        String order = MediaStore.Images.Media.DATE_MODIFIED + " DESC, " + MediaStore.Images.Media._ID + " DESC";
        try (Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, null, null, order)) {
            while (c != null && c.moveToNext()) {
                Entry e = new Entry();
                e.id = String.valueOf(c.getLong(0));
                e.path = c.getString(1);
                if (e.path == null || !new File(e.path).isFile()) continue;
                e.bucketId = c.getString(2) == null ? bucketIdOf(new File(e.path)) : c.getString(2);
                e.bucketName = c.getString(3) == null ? new File(e.path).getParentFile().getName() : c.getString(3);
                e.dateModified = c.getLong(4) * 1000;
                e.orientation = exifCode(c.getInt(5));
                list.add(e);
            }
        } catch (RuntimeException ex) {
            Logger.e(TAG, "queryMediaStore", ex);
        }
        return list;
    }

    private List<Entry> scanFolders() {
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
        Collections.sort(files, (a, b) -> a.lastModified() != b.lastModified()
                ? Long.compare(b.lastModified(), a.lastModified()) : b.getPath().compareTo(a.getPath()));
        List<Entry> list = new ArrayList<>();
        for (File f : files) {
            list.add(fromFile(f));
        }
        return list;
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File f : children) {
            String name = f.getName().toLowerCase(Locale.US);
            if (name.startsWith(".")) continue;
            if (f.isDirectory()) {
                collect(f, out);
            } else if (f.length() > 0 && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                out.add(f);
            }
        }
    }

    /** A picture file that MediaStore does not list: its id is its path. */
    private static Entry fromFile(File f) {
        Entry e = new Entry();
        e.id = f.getAbsolutePath();
        e.path = f.getPath();
        e.bucketId = bucketIdOf(f);
        File parent = f.getAbsoluteFile().getParentFile();
        e.bucketName = parent == null ? "" : parent.getName();
        e.dateModified = f.lastModified();
        int orientation = 1;
        try {
            orientation = new ExifInterface(f.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
        } catch (IOException | RuntimeException ignored) {
        }
        e.orientation = orientation == 0 ? 1 : orientation;
        return e;
    }

    /** MediaStore's bucket id: the hash of the lower-case folder path. */
    private static String bucketIdOf(File f) {
        File parent = f.getAbsoluteFile().getParentFile();
        return String.valueOf(parent == null ? 0 : parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
    }

    /** MediaStore's degrees as an EXIF orientation code. */
    private static int exifCode(int degrees) {
        switch (degrees) {
            case 90: return ExifInterface.ORIENTATION_ROTATE_90;
            case 180: return ExifInterface.ORIENTATION_ROTATE_180;
            case 270: return ExifInterface.ORIENTATION_ROTATE_270;
            default: return ExifInterface.ORIENTATION_NORMAL;
        }
    }
}
