// Stand-in for the phone's media store provider (authority "media"), which Robolectric lacks.
// Tests and the start install it with Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media").
// Rows live in SQLite and each row's file under the host's external storage, as on a phone.
package com.jalnobex.panoramastitcher.stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore.MediaColumns
import java.io.File
import java.io.FileNotFoundException

class MediaStoreProvider : ContentProvider() {

    private companion object {
        const val TABLE = "images"
        const val IMAGES = 1
        const val IMAGE_ID = 2
        /**
         * Only the external images collection and its items are matched; other volumes and media
         * collections, which a phone's store serves, throw IllegalArgumentException here.
         */
        val matcher = UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI("media", "external/images/media", IMAGES)
            addURI("media", "external/images/media/#", IMAGE_ID)
        }
    }

    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = object : SQLiteOpenHelper(context, "media_store.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE $TABLE (${MediaColumns._ID} INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "${MediaColumns.DISPLAY_NAME} TEXT, ${MediaColumns.MIME_TYPE} TEXT, " +
                        "${MediaColumns.RELATIVE_PATH} TEXT, ${MediaColumns.DATA} TEXT, " +
                        "${MediaColumns.IS_PENDING} INTEGER NOT NULL DEFAULT 0, ${MediaColumns.DATE_ADDED} INTEGER)"
                )
            }
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }.writableDatabase
        return true
    }

    /** The caller's selection, narrowed to one row for an item URI; its values stay parameters. */
    private fun where(uri: Uri, selection: String?, args: Array<out String>?): Pair<String?, Array<String>?> = when (matcher.match(uri)) {
        IMAGES -> selection to args?.let { arrayOf(*it) }
        IMAGE_ID -> (if (selection == null) "${MediaColumns._ID} = ?" else "${MediaColumns._ID} = ? AND ($selection)") to
            arrayOf(ContentUris.parseId(uri).toString(), *args.orEmpty())
        else -> throw IllegalArgumentException("Unknown URI $uri")
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val (sel, args) = where(uri, selection, selectionArgs)
        // As on a phone, rows still being written (IS_PENDING 1) are not listed.
        val visible = if (sel == null) "${MediaColumns.IS_PENDING} = 0" else "${MediaColumns.IS_PENDING} = 0 AND ($sel)"
        return db.query(TABLE, projection?.let { arrayOf(*it) }, visible, args, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        require(matcher.match(uri) == IMAGES) { "Insert needs the collection URI, not $uri" }
        val row = ContentValues(values ?: ContentValues())
        row.put(MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
        // From API 29 the caller names a RELATIVE_PATH and the store chooses the file, numbering a
        // name that is taken: "a.jpg", "a (1).jpg", ...
        if (!row.containsKey(MediaColumns.DATA)) {
            val folder = File(Environment.getExternalStorageDirectory(), row.getAsString(MediaColumns.RELATIVE_PATH).orEmpty())
            val name = File(row.getAsString(MediaColumns.DISPLAY_NAME) ?: "image")
            var file = File(folder, name.name)
            var n = 0
            while (file.exists() || taken(file)) file = File(folder, "${name.nameWithoutExtension} (${++n}).${name.extension}")
            row.put(MediaColumns.DATA, file.path)
            row.put(MediaColumns.DISPLAY_NAME, file.name)
        }
        // No change is notified to observers of the URI, as a phone's store does after an insert;
        // update and delete do not notify either.
        return ContentUris.withAppendedId(uri, db.insertOrThrow(TABLE, null, row))
    }

    /**
     * Only the row changes: a new DISPLAY_NAME or RELATIVE_PATH does not move the file, as it does
     * on a phone.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        val (sel, args) = where(uri, selection, selectionArgs)
        return db.update(TABLE, values, sel, args)
    }

    /** Deletes the rows and the files behind them. */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val (sel, args) = where(uri, selection, selectionArgs)
        db.query(TABLE, arrayOf(MediaColumns.DATA), sel, args, null, null, null).use { c ->
            while (c.moveToNext()) File(c.getString(0)).delete()
        }
        return db.delete(TABLE, sel, args)
    }

    override fun getType(uri: Uri): String? = when (matcher.match(uri)) {
        IMAGE_ID -> column(uri, MediaColumns.MIME_TYPE)
        else -> null
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = File(column(uri, MediaColumns.DATA) ?: throw FileNotFoundException("No row for $uri"))
        file.parentFile?.mkdirs()
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    private fun taken(file: File) =
        db.query(TABLE, arrayOf(MediaColumns._ID), "${MediaColumns.DATA} = ?", arrayOf(file.path), null, null, null).use { it.count > 0 }

    private fun column(uri: Uri, name: String): String? =
        db.query(TABLE, arrayOf(name), "${MediaColumns._ID} = ?", arrayOf(ContentUris.parseId(uri).toString()), null, null, null)
            .use { if (it.moveToFirst()) it.getString(0) else null }
}
