/*
 * Persists one current project as Gson JSON under a single SharedPreferences key, so each save
 * replaces the last. loadProject returns null when nothing is stored or the JSON fails to parse.
 */
package com.jalnobex.panoramastitcher

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.google.gson.Gson

class ProjectManager(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    companion object {
        private const val PREFS_NAME = "panorama_project"
        private const val KEY_PROJECT = "current_project"
    }

    fun saveProject(files: List<String>, mode: StitchMode, gridColumns: Int) {
        val data = ProjectData(files, mode.name, gridColumns)
        // The edit extension applies the change asynchronously unless asked to commit.
        prefs.edit { putString(KEY_PROJECT, gson.toJson(data)) }
    }

    fun loadProject(): ProjectData? {
        val json = prefs.getString(KEY_PROJECT, null) ?: return null
        return try { gson.fromJson(json, ProjectData::class.java) } catch (e: Exception) { null }
    }

    fun clearProject() { prefs.edit { remove(KEY_PROJECT) } }
}
