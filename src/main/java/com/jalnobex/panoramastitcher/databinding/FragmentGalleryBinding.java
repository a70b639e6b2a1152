/*
 * Binds the fragment_gallery layout, a ConstraintLayout holding a header, a RecyclerView and a
 * text view, into one object with a final field per view. inflate loads the layout and passes its
 * root to bind. bind resolves the three views below that root and calls the private constructor
 * only when all were found, so no field of a returned binding is null.
 */
package com.jalnobex.panoramastitcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalnobex.panoramastitcher.R;

public final class FragmentGalleryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView emptyStateText;

  /**
   * The RecyclerView shows no rows until an adapter and a layout manager are attached to it.
   */
  @NonNull
  public final RecyclerView galleryRecyclerView;

  @NonNull
  public final LinearLayout header;

  private FragmentGalleryBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView emptyStateText, @NonNull RecyclerView galleryRecyclerView,
      @NonNull LinearLayout header) {
    this.rootView = rootView;
    this.emptyStateText = emptyStateText;
    this.galleryRecyclerView = galleryRecyclerView;
    this.header = header;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the call returns the layout root, not parent. With
    // attachToParent true, a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGalleryBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.emptyStateText;
      TextView emptyStateText = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateText == null) {
        break missingId;
      }

      id = R.id.galleryRecyclerView;
      RecyclerView galleryRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (galleryRecyclerView == null) {
        break missingId;
      }

      // The camera and info layouts also use the header ID, and R.id holds one constant per name.
      // Each binding finds its own header only because it searches below its own root.
      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      // The root cast assumes a ConstraintLayout and runs only after all three lookups succeed.
      return new FragmentGalleryBinding((ConstraintLayout) rootView, emptyStateText,
          galleryRecyclerView, header);
    }
    // A missing header yields a message like "Missing required view with ID:
    // com.jalnobex.panoramastitcher:id/header".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
