/*
 * Hosts four swipeable pages (camera, gallery, settings and info) and keeps the bottom navigation
 * and the pager on the same page. Before the layout is inflated it applies night mode and the app
 * language, both read from the "PanoramaStitcher" shared preferences.
 */
package com.jalnobex.panoramastitcher

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.jalnobex.panoramastitcher.databinding.ActivityMainBinding

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // Night mode is applied before super.onCreate so the activity's first inflation already
        // uses it.
        val prefs = getSharedPreferences("PanoramaStitcher", Context.MODE_PRIVATE)
        // With no stored value the theme follows the system setting.
        val mode = prefs.getInt("theme_mode", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        AppCompatDelegate.setDefaultNightMode(mode)

        super.onCreate(savedInstanceState)

        val savedLang = prefs.getString("app_language", "de")
        // With no stored preference the app starts in German. The locale follows super.onCreate:
        // from API 33 AppCompat hands it to the system only through an active delegate, which
        // super.onCreate registers.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(savedLang ?: "de"))
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.viewPager.adapter = object : FragmentStateAdapter(this) {
            // The count must match the branches of createFragment and the two position-to-id
            // mappings below; any position of 3 or more maps to the info page.
            override fun getItemCount() = 4
            override fun createFragment(position: Int): Fragment = when (position) {
                0 -> CameraFragment()
                1 -> GalleryFragment()
                2 -> SettingsFragment()
                else -> InfoFragment()
            }
        }

        binding.viewPager.isUserInputEnabled = true

        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val targetId = when (position) {
                    0 -> R.id.nav_camera
                    1 -> R.id.nav_gallery
                    2 -> R.id.nav_settings
                    else -> R.id.nav_info
                }
                // Setting selectedItemId fires the item listener, which would move the pager
                // again; the equality checks on both sides end that loop after one round.
                if (binding.bottomNavigation.selectedItemId != targetId) {
                    binding.bottomNavigation.selectedItemId = targetId
                }
            }
        })

        binding.bottomNavigation.setOnItemSelectedListener { item ->
            val target = when (item.itemId) {
                // An unknown item id falls back to page 0. Returning true marks the tapped item as
                // selected.
                R.id.nav_camera -> 0
                R.id.nav_gallery -> 1
                R.id.nav_settings -> 2
                R.id.nav_info -> 3
                else -> 0
            }
            if (binding.viewPager.currentItem != target) {
                binding.viewPager.setCurrentItem(target, true)
            }
            true
        }
    }
}
