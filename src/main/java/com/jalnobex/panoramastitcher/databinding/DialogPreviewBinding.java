/*
 * Binds the dialog_preview layout, a LinearLayout root holding an image view and discard, save and
 * share buttons, into one object with a final field per view. inflate loads the layout and passes
 * its root to bind, which resolves the four views under it. If any is absent it fails fast with a
 * NullPointerException, so code holding a binding can use every field without null checks.
 */
package com.jalnobex.panoramastitcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.jalnobex.panoramastitcher.R;

public final class DialogPreviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnDiscard;

  @NonNull
  public final MaterialButton btnSave;

  @NonNull
  public final MaterialButton btnShare;

  @NonNull
  public final ImageView ivPreview;

  /**
   * Three parameters share the MaterialButton type, so swapping btnDiscard, btnSave and btnShare
   * here or in the call from bind still compiles. The order has to be kept right by hand.
   */
  private DialogPreviewBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnDiscard,
      @NonNull MaterialButton btnSave, @NonNull MaterialButton btnShare,
      @NonNull ImageView ivPreview) {
    this.rootView = rootView;
    this.btnDiscard = btnDiscard;
    this.btnSave = btnSave;
    this.btnShare = btnShare;
    this.ivPreview = ivPreview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root, not parent, and that root is what
    // bind must receive. parent only supplies layout params, and attachToParent true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPreviewBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.btnDiscard;
      MaterialButton btnDiscard = ViewBindings.findChildViewById(rootView, id);
      if (btnDiscard == null) {
        break missingId;
      }

      id = R.id.btnSave;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btnShare;
      MaterialButton btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.ivPreview;
      ImageView ivPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivPreview == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout. It is reached only after all four
      // lookups succeed, so a wrong root class surfaces as a ClassCastException rather than a
      // missing-view error.
      return new DialogPreviewBinding((LinearLayout) rootView, btnDiscard, btnSave, btnShare,
          ivPreview);
    }
    // A missing ivPreview yields a message like "Missing required view with ID:
    // com.jalnobex.panoramastitcher:id/ivPreview".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
