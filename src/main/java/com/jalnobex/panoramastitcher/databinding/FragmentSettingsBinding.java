/*
 * Wraps the settings layout so callers reach its header, six language radio buttons, three theme
 * radio buttons and two radio groups as typed fields instead of repeated id lookups. Either
 * inflate overload inflates the layout and hands the root to bind. Bind resolves every child by id
 * in a fixed order and builds the instance through the private constructor. A missing child stops
 * binding with a NullPointerException that names it, so any instance that exists has a non-null
 * reference in every field.
 */
package com.jalnobex.panoramastitcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalnobex.panoramastitcher.R;

public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * Kept private and handed out through getRoot; bind fills it by casting the incoming view to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final RadioButton langDe;

  @NonNull
  public final RadioButton langEn;

  @NonNull
  public final RadioButton langEs;

  @NonNull
  public final RadioButton langFr;

  @NonNull
  public final RadioButton langHi;

  @NonNull
  public final RadioButton langZh;

  @NonNull
  public final RadioGroup languageRadioGroup;

  @NonNull
  public final RadioButton radioDark;

  @NonNull
  public final RadioButton radioLight;

  @NonNull
  public final RadioButton radioSystem;

  @NonNull
  public final RadioGroup themeRadioGroup;

  /**
   * Stores the views exactly as bind resolved them; being private, it cannot be reached with a
   * null argument from outside this class.
   */
  private FragmentSettingsBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout header,
      @NonNull RadioButton langDe, @NonNull RadioButton langEn, @NonNull RadioButton langEs,
      @NonNull RadioButton langFr, @NonNull RadioButton langHi, @NonNull RadioButton langZh,
      @NonNull RadioGroup languageRadioGroup, @NonNull RadioButton radioDark,
      @NonNull RadioButton radioLight, @NonNull RadioButton radioSystem,
      @NonNull RadioGroup themeRadioGroup) {
    this.rootView = rootView;
    this.header = header;
    this.langDe = langDe;
    this.langEn = langEn;
    this.langEs = langEs;
    this.langFr = langFr;
    this.langHi = langHi;
    this.langZh = langZh;
    this.languageRadioGroup = languageRadioGroup;
    this.radioDark = radioDark;
    this.radioLight = radioLight;
    this.radioSystem = radioSystem;
    this.themeRadioGroup = themeRadioGroup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is not
    // attached, so the caller must add getRoot() somewhere itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater size the root from the parent's layout params
    // while leaving attachment to the next step; parent must be non-null when attachToParent is
    // true, because addView is called on it directly.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's resource id.
    int id;
    // The labelled block is the success path: a failed lookup breaks out to the error code after
    // it, and only reaching its end returns a binding.
    missingId: {
      id = R.id.header;
      // Lookups run in this fixed order, so if both langDe and themeRadioGroup are missing, the
      // exception names langDe, the first of the twelve checked.
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.langDe;
      RadioButton langDe = ViewBindings.findChildViewById(rootView, id);
      if (langDe == null) {
        break missingId;
      }

      id = R.id.langEn;
      RadioButton langEn = ViewBindings.findChildViewById(rootView, id);
      if (langEn == null) {
        break missingId;
      }

      id = R.id.langEs;
      RadioButton langEs = ViewBindings.findChildViewById(rootView, id);
      if (langEs == null) {
        break missingId;
      }

      id = R.id.langFr;
      RadioButton langFr = ViewBindings.findChildViewById(rootView, id);
      if (langFr == null) {
        break missingId;
      }

      id = R.id.langHi;
      RadioButton langHi = ViewBindings.findChildViewById(rootView, id);
      if (langHi == null) {
        break missingId;
      }

      id = R.id.langZh;
      RadioButton langZh = ViewBindings.findChildViewById(rootView, id);
      if (langZh == null) {
        break missingId;
      }

      id = R.id.languageRadioGroup;
      RadioGroup languageRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (languageRadioGroup == null) {
        break missingId;
      }

      id = R.id.radioDark;
      RadioButton radioDark = ViewBindings.findChildViewById(rootView, id);
      if (radioDark == null) {
        break missingId;
      }

      id = R.id.radioLight;
      RadioButton radioLight = ViewBindings.findChildViewById(rootView, id);
      if (radioLight == null) {
        break missingId;
      }

      id = R.id.radioSystem;
      RadioButton radioSystem = ViewBindings.findChildViewById(rootView, id);
      if (radioSystem == null) {
        break missingId;
      }

      id = R.id.themeRadioGroup;
      RadioGroup themeRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (themeRadioGroup == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; any other root type fails here with
      // ClassCastException even when all twelve children were found.
      return new FragmentSettingsBinding((ConstraintLayout) rootView, header, langDe, langEn,
          langEs, langFr, langHi, langZh, languageRadioGroup, radioDark, radioLight, radioSystem,
          themeRadioGroup);
    }
    // Names the view by its full resource name, e.g. "com.jalnobex.panoramastitcher:id/langZh",
    // rather than the bare int id.
    String missingId = rootView.getResources().getResourceName(id);
    // An incomplete layout fails here, at bind time, rather than later when a caller touches a
    // field that would have been null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
