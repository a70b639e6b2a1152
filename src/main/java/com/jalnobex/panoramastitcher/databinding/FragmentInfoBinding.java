/*
 * Binds the fragment_info layout, a ConstraintLayout with a header and an info container, into one
 * object with a final field for each. inflate loads the layout and hands its root to bind. bind
 * looks up both views below that root and throws a NullPointerException naming the first missing
 * ID instead of returning a partial binding.
 */
package com.jalnobex.panoramastitcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalnobex.panoramastitcher.R;

public final class FragmentInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout header;

  /**
   * Held as a LinearLayout, so children can be added to it at run time with addView.
   */
  @NonNull
  public final LinearLayout infoContainer;

  private FragmentInfoBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout header,
      @NonNull LinearLayout infoContainer) {
    this.rootView = rootView;
    this.header = header;
    this.infoContainer = infoContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInfoBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.infoContainer;
      LinearLayout infoContainer = ViewBindings.findChildViewById(rootView, id);
      if (infoContainer == null) {
        break missingId;
      }

      // Reached only when both lookups succeed. The cast needs the layout root to be a
      // ConstraintLayout.
      return new FragmentInfoBinding((ConstraintLayout) rootView, header, infoContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // With header present but infoContainer absent, the message ends in id/infoContainer, because
    // id was last set for that lookup.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
