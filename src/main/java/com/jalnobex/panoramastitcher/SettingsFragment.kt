/*
 * Shows the theme and language choices, preselects each from the private preference file
 * "PanoramaStitcher", and on a change stores the new value and applies it through
 * AppCompatDelegate. Each group keeps one map from radio button id to value. The map is searched
 * by value to check the stored button, and read by id to find the value to store.
 */
package com.jalnobex.panoramastitcher

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.edit
import androidx.core.os.LocaleListCompat
import androidx.fragment.app.Fragment
import com.jalnobex.panoramastitcher.databinding.FragmentSettingsBinding

/**
 * Stores theme_mode and app_language where MainActivity reads them at start, and applies a choice
 * at once.
 */
class SettingsFragment : Fragment() {

    private var _binding: FragmentSettingsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val prefs = requireContext().getSharedPreferences("PanoramaStitcher", Context.MODE_PRIVATE)
        // Radio button id to AppCompat night mode: follow the system, always light, or always
        // dark.
        val themeModes = mapOf(
            R.id.radioSystem to AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM,
            R.id.radioLight to AppCompatDelegate.MODE_NIGHT_NO,
            R.id.radioDark to AppCompatDelegate.MODE_NIGHT_YES
        )
        // Radio button id to the language tag that is both stored and passed to
        // LocaleListCompat.forLanguageTags.
        val languages = mapOf(
            R.id.langDe to "de",
            R.id.langEn to "en",
            R.id.langEs to "es",
            R.id.langFr to "fr",
            R.id.langHi to "hi",
            R.id.langZh to "zh"
        )

        // The stored values are checked before the listeners exist, so opening the page stores
        // nothing. The defaults are the ones MainActivity uses.
        val mode = prefs.getInt("theme_mode", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        // A stored value that matches no entry leaves the group with nothing checked.
        themeModes.entries.firstOrNull { it.value == mode }?.let { binding.themeRadioGroup.check(it.key) }
        val language = prefs.getString("app_language", "de")
        languages.entries.firstOrNull { it.value == language }?.let { binding.languageRadioGroup.check(it.key) }

        binding.themeRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            val newMode = themeModes[checkedId] ?: return@setOnCheckedChangeListener
            prefs.edit { putInt("theme_mode", newMode) }
            // Applied right after storing, so the chosen mode takes effect without a restart.
            AppCompatDelegate.setDefaultNightMode(newMode)
        }
        binding.languageRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            val newLanguage = languages[checkedId] ?: return@setOnCheckedChangeListener
            prefs.edit { putString("app_language", newLanguage) }
            // One tag gives a one-locale list, so "zh" makes Chinese the only application locale.
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(newLanguage))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
