/*
 * Keeps favourite wallpapers, videos and ringtones in a local SQLite file, with one table per kind
 * keyed by item id. Each add method copies every getter of a record into a row, and each
 * getFavorite method rebuilds records from rows in insertion order, so the column-to-field mapping
 * in the two must stay mirrored. isFavorite, removeFavorite and updateValue take a kind key that
 * tableOf checks before the database is opened. Every public method opens the database and closes
 * it before returning, so no handle is kept between calls.
 */
package com.apps.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.apps.model.RingtoneItem;
import com.apps.model.Video;
import com.apps.model.Wallpaper;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The local favourites database. Each kind has its own table, named by the kind key the screens
 * pass: "wall", "video" and "ring". A favourite is stored whole, with every field of its record,
 * so the favourites screen can show and open it without the server.
 */
public class AssetDatabaseHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares this number with the version recorded in the file: onCreate runs
     * only when the file is new, and onUpgrade only when the number here is raised.
     */
    private static final String DATABASE_NAME = "favourites.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * These three strings are both the table names and the kind keys callers pass, which lets
     * tableOf return the key unchanged.
     */
    private static final String WALL = "wall";
    private static final String VIDEO = "video";
    private static final String RING = "ring";

    public AssetDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the primary key in each table, so a kind holds at most one row per item id; the
        // add methods' CONFLICT_REPLACE depends on that.
        db.execSQL("CREATE TABLE " + WALL + " (id TEXT PRIMARY KEY, cid TEXT, user_name TEXT, category_name TEXT, "
                + "image_b TEXT, image_s TEXT, tags TEXT, rate_avg TEXT, total_views TEXT, total_download TEXT)");
        db.execSQL("CREATE TABLE " + VIDEO + " (id TEXT PRIMARY KEY, cid TEXT, user_name TEXT, category_name TEXT, "
                + "video_type TEXT, video_title TEXT, video_url TEXT, video_id TEXT, video_duration TEXT, "
                + "image_b TEXT, image_s TEXT, tags TEXT, rate_avg TEXT, total_views TEXT)");
        // This table lists category_name before user_name, as RingtoneItem's constructor does;
        // reads go by column name, so the order here does not affect them.
        db.execSQL("CREATE TABLE " + RING + " (id TEXT PRIMARY KEY, cid TEXT, category_name TEXT, user_name TEXT, "
                + "ringtone_type TEXT, ringtone_title TEXT, ringtone_url TEXT, ringtone_duration TEXT, "
                + "image_b TEXT, image_s TEXT, tags TEXT, rate_avg TEXT, total_views TEXT, total_download TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Creates the database file and its tables now rather than at the first favourite; a database
     * that cannot be created is reported as an IOException.
     */
    public void createDatabase() throws IOException {
        try {
            // getWritableDatabase opens the file, creating it and running onCreate on first use;
            // the handle is closed at once because only that side effect is wanted.
            getWritableDatabase().close();
        } catch (SQLiteException e) {
            throw new IOException("The favourites database cannot be created", e);
        }
    }

    public void addWallpaper(Wallpaper wallpaper) {
        ContentValues values = new ContentValues();
        values.put("id", wallpaper.getId());
        values.put("cid", wallpaper.getCategoryId());
        values.put("user_name", wallpaper.getUploadBy());
        values.put("category_name", wallpaper.getCategory());
        // image_b takes the full-size imageUrl and image_s the thumbnail, the same pairing
        // addRingtone uses, while addVideo stores getImage and getImageSmall.
        values.put("image_b", wallpaper.getImageUrl());
        values.put("image_s", wallpaper.getImage());
        values.put("tags", wallpaper.getTags());
        values.put("rate_avg", wallpaper.getRateAvg());
        values.put("total_views", wallpaper.getViews());
        values.put("total_download", wallpaper.getDownloads());
        SQLiteDatabase db = getWritableDatabase();
        // Adding an id already stored deletes the old row and inserts the new one, refreshing its
        // fields; the new row gets a fresh rowid, so the item moves to the end of
        // getFavoriteWallpapers' order.
        db.insertWithOnConflict(WALL, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    public void addVideo(Video video) {
        ContentValues values = new ContentValues();
        values.put("id", video.getId());
        values.put("cid", video.getCategoryId());
        values.put("user_name", video.getUploadBy());
        values.put("category_name", video.getCategoryName());
        values.put("video_type", video.getVideoType());
        values.put("video_title", video.getTitle());
        values.put("video_url", video.getVideoUrl());
        values.put("video_id", video.getVideoId());
        values.put("video_duration", video.getDuration());
        values.put("image_b", video.getImage());
        values.put("image_s", video.getImageSmall());
        values.put("tags", video.getTags());
        values.put("rate_avg", video.getAverageRating());
        values.put("total_views", video.getTotalViews());
        SQLiteDatabase db = getWritableDatabase();
        db.insertWithOnConflict(VIDEO, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    public void addRingtone(RingtoneItem ringtone) {
        ContentValues values = new ContentValues();
        values.put("id", ringtone.getId());
        values.put("cid", ringtone.getCategoryId());
        values.put("category_name", ringtone.getCategoryName());
        values.put("user_name", ringtone.getUploadedBy());
        values.put("ringtone_type", ringtone.getRingtoneType());
        values.put("ringtone_title", ringtone.getTitle());
        values.put("ringtone_url", ringtone.getRingtoneUrl());
        values.put("ringtone_duration", ringtone.getDuration());
        values.put("image_b", ringtone.getImageUrl());
        values.put("image_s", ringtone.getImage());
        values.put("tags", ringtone.getTags());
        values.put("rate_avg", ringtone.getAverageRating());
        values.put("total_views", ringtone.getTotalViews());
        values.put("total_download", ringtone.getTotalDownloads());
        SQLiteDatabase db = getWritableDatabase();
        db.insertWithOnConflict(RING, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    public boolean isFavorite(String id, String kind) {
        // tableOf runs before any database is opened, so an unknown kind throws
        // IllegalArgumentException without leaving a handle open.
        String table = tableOf(kind);
        SQLiteDatabase db = getReadableDatabase();
        // The id is bound as a parameter, not pasted into the SQL, and only the id column is
        // fetched, since the answer is just whether any row matched.
        Cursor cursor = db.query(table, new String[]{"id"}, "id = ?", new String[]{id}, null, null, null);
        boolean found = cursor.moveToFirst();
        cursor.close();
        db.close();
        return found;
    }

    public void removeFavorite(String id, String kind) {
        String table = tableOf(kind);
        SQLiteDatabase db = getWritableDatabase();
        // Deleting an id that is not stored removes no rows and raises nothing.
        db.delete(table, "id = ?", new String[]{id});
        db.close();
    }

    /**
     * Stores a new count or rating for a favourite of the given kind; field is "views",
     * "downloads" or "rate". An item that is not a favourite is left alone.
     */
    public void updateValue(String id, String value, String field, String kind) {
        String column;
        // The field is mapped to a column before the database is opened; for example "downloads"
        // with kind "wall" updates total_download. The video table has no total_download column,
        // so "downloads" fits only "wall" and "ring".
        switch (field) {
            case "views":
                column = "total_views";
                break;
            case "downloads":
                column = "total_download";
                break;
            case "rate":
                column = "rate_avg";
                break;
            default:
                throw new IllegalArgumentException("Unknown field: " + field);
        }
        String table = tableOf(kind);
        ContentValues values = new ContentValues();
        values.put(column, value);
        SQLiteDatabase db = getWritableDatabase();
        // update matches by id, so for an item not in the table zero rows change and no row is
        // created.
        db.update(table, values, "id = ?", new String[]{id});
        db.close();
    }

    public ArrayList<Wallpaper> getFavoriteWallpapers() {
        ArrayList<Wallpaper> wallpapers = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Passing null for the columns fetches every column, and ordering by rowid gives insertion
        // order, oldest first.
        Cursor c = db.query(WALL, null, null, null, null, null, "rowid");
        while (c.moveToNext()) {
            // Columns are looked up by name, so the table's column order does not matter, but the
            // argument order must match Wallpaper's constructor.
            wallpapers.add(new Wallpaper(text(c, "id"), text(c, "cid"), text(c, "user_name"), text(c, "category_name"),
                    text(c, "image_b"), text(c, "image_s"), text(c, "tags"), text(c, "rate_avg"),
                    text(c, "total_views"), text(c, "total_download")));
        }
        c.close();
        db.close();
        return wallpapers;
    }

    public ArrayList<Video> getFavoriteVideos() {
        ArrayList<Video> videos = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query(VIDEO, null, null, null, null, null, "rowid");
        while (c.moveToNext()) {
            videos.add(new Video(text(c, "id"), text(c, "cid"), text(c, "user_name"), text(c, "category_name"),
                    text(c, "video_type"), text(c, "video_title"), text(c, "video_url"), text(c, "video_id"),
                    text(c, "video_duration"), text(c, "image_b"), text(c, "image_s"), text(c, "tags"),
                    text(c, "rate_avg"), text(c, "total_views")));
        }
        c.close();
        db.close();
        return videos;
    }

    public ArrayList<RingtoneItem> getFavoriteRingtones() {
        ArrayList<RingtoneItem> ringtones = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query(RING, null, null, null, null, null, "rowid");
        while (c.moveToNext()) {
            // category_name comes before user_name here, following RingtoneItem's constructor
            // rather than the order used for wallpapers and videos.
            ringtones.add(new RingtoneItem(text(c, "id"), text(c, "cid"), text(c, "category_name"), text(c, "user_name"),
                    text(c, "ringtone_type"), text(c, "ringtone_title"), text(c, "ringtone_url"),
                    text(c, "ringtone_duration"), text(c, "image_b"), text(c, "image_s"), text(c, "tags"),
                    text(c, "rate_avg"), text(c, "total_views"), text(c, "total_download")));
        }
        c.close();
        db.close();
        return ringtones;
    }

    private static String text(Cursor c, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the column is absent, so a
        // misspelt name fails at once instead of reading the wrong column; a NULL cell comes back
        // as null.
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    /**
     * The table of a kind key; any other key is a caller's mistake.
     */
    private static String tableOf(String kind) {
        // A switch on a null kind throws NullPointerException before any case is matched.
        switch (kind) {
            case WALL:
            case VIDEO:
            case RING:
                return kind;
            default:
                throw new IllegalArgumentException("Unknown favourite kind: " + kind);
        }
    }
}
