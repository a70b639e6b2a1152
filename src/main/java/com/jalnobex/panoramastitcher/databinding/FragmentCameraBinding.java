/*
 * Binds the fragment_camera layout into one immutable object whose final fields point at the
 * camera screen's preview, buttons, guidelines, grid lines, overlays, thumbnail list, slider,
 * progress indicators and texts. inflate loads the layout and hands its root to bind. bind looks
 * up every child by ID in a fixed order and only then calls the private constructor, so a returned
 * binding never has a null field. If any view is absent, the lookup stops at the first gap and the
 * views already found are dropped.
 */
package com.jalnobex.panoramastitcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.slider.Slider;
import com.jalnobex.panoramastitcher.R;

public final class FragmentCameraBinding implements ViewBinding {
  /**
   * Kept private and typed as ConstraintLayout. getRoot is its only way out, and the cast in bind
   * guarantees the type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Seven MaterialButton fields follow. Their types are identical, so which view each holds
   * depends solely on the ID that bind looked up for it.
   */
  @NonNull
  public final MaterialButton btnAuto;

  @NonNull
  public final MaterialButton btnCapture;

  @NonNull
  public final MaterialButton btnClear;

  @NonNull
  public final MaterialButton btnModeGrid;

  @NonNull
  public final MaterialButton btnModeHorizontal;

  @NonNull
  public final MaterialButton btnModeVertical;

  @NonNull
  public final MaterialButton btnStitch;

  @NonNull
  public final LinearLayout controlPanel;

  @NonNull
  public final LinearLayout gridControls;

  /**
   * Held as a plain View, so only View-level methods such as visibility or translation are
   * reachable without a cast. The four grid-line fields all share this type.
   */
  @NonNull
  public final View gridLineH1;

  @NonNull
  public final View gridLineH2;

  @NonNull
  public final View gridLineV1;

  @NonNull
  public final View gridLineV2;

  /**
   * A Guideline is a ConstraintLayout helper that is never drawn. Views constrained to it in the
   * layout follow it when its position changes, for example through setGuidelinePercent.
   */
  @NonNull
  public final Guideline guideH1;

  @NonNull
  public final Guideline guideH2;

  @NonNull
  public final Guideline guideV1;

  @NonNull
  public final Guideline guideV2;

  /**
   * ProgressBar. Whether it spins or shows a level depends on its indeterminate setting, which
   * this binding never touches.
   */
  @NonNull
  public final ProgressBar gyroProgress;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final ImageView ivDirectionArrow;

  @NonNull
  public final ImageView ivGhost;

  /**
   * Material toggle group. It tracks which of its child buttons are checked and reports changes to
   * listeners added with addOnButtonCheckedListener.
   */
  @NonNull
  public final MaterialButtonToggleGroup modeToggleGroup;

  /**
   * The four overlay fields are plain View as well, so bind checks only that a view with each ID
   * exists, not what class it is.
   */
  @NonNull
  public final View overlayBottom;

  @NonNull
  public final View overlayLeft;

  @NonNull
  public final View overlayRight;

  @NonNull
  public final View overlayTop;

  /**
   * CameraX view that shows frames only once a Preview use case is given its surface provider. The
   * binding merely holds the reference.
   */
  @NonNull
  public final PreviewView previewView;

  /**
   * A RecyclerView shows no items until both an adapter and a layout manager are set on it.
   */
  @NonNull
  public final RecyclerView rvThumbnails;

  /**
   * Material Slider values are floats, so a whole-number setting must be converted from getValue.
   */
  @NonNull
  public final Slider sliderColumns;

  @NonNull
  public final ProgressBar stitchProgressBar;

  @NonNull
  public final FrameLayout stitchProgressOverlay;

  /**
   * Eight TextView fields follow. As with the buttons, only the IDs used in bind tell them apart.
   */
  @NonNull
  public final TextView tvAeLock;

  @NonNull
  public final TextView tvColumnsValue;

  @NonNull
  public final TextView tvCounter;

  @NonNull
  public final TextView tvGhostHint;

  @NonNull
  public final TextView tvGyroStatus;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvShakeWarning;

  @NonNull
  public final TextView tvStitchStatus;

  /**
   * Takes the root plus 39 views positionally, with many sharing a type: seven MaterialButton,
   * eight TextView, eight View, four Guideline and three LinearLayout. A misordered argument in
   * bind therefore compiles and silently binds the wrong view to a field. The constructor is
   * private, so instances only come from bind after every view was found.
   */
  private FragmentCameraBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnAuto, @NonNull MaterialButton btnCapture,
      @NonNull MaterialButton btnClear, @NonNull MaterialButton btnModeGrid,
      @NonNull MaterialButton btnModeHorizontal, @NonNull MaterialButton btnModeVertical,
      @NonNull MaterialButton btnStitch, @NonNull LinearLayout controlPanel,
      @NonNull LinearLayout gridControls, @NonNull View gridLineH1, @NonNull View gridLineH2,
      @NonNull View gridLineV1, @NonNull View gridLineV2, @NonNull Guideline guideH1,
      @NonNull Guideline guideH2, @NonNull Guideline guideV1, @NonNull Guideline guideV2,
      @NonNull ProgressBar gyroProgress, @NonNull LinearLayout header,
      @NonNull ImageView ivDirectionArrow, @NonNull ImageView ivGhost,
      @NonNull MaterialButtonToggleGroup modeToggleGroup, @NonNull View overlayBottom,
      @NonNull View overlayLeft, @NonNull View overlayRight, @NonNull View overlayTop,
      @NonNull PreviewView previewView, @NonNull RecyclerView rvThumbnails,
      @NonNull Slider sliderColumns, @NonNull ProgressBar stitchProgressBar,
      @NonNull FrameLayout stitchProgressOverlay, @NonNull TextView tvAeLock,
      @NonNull TextView tvColumnsValue, @NonNull TextView tvCounter, @NonNull TextView tvGhostHint,
      @NonNull TextView tvGyroStatus, @NonNull TextView tvHint, @NonNull TextView tvShakeWarning,
      @NonNull TextView tvStitchStatus) {
    // Every field is final and assigned exactly once here, so a binding keeps pointing at the same
    // views for its whole life.
    this.rootView = rootView;
    this.btnAuto = btnAuto;
    this.btnCapture = btnCapture;
    this.btnClear = btnClear;
    this.btnModeGrid = btnModeGrid;
    this.btnModeHorizontal = btnModeHorizontal;
    this.btnModeVertical = btnModeVertical;
    this.btnStitch = btnStitch;
    this.controlPanel = controlPanel;
    this.gridControls = gridControls;
    this.gridLineH1 = gridLineH1;
    this.gridLineH2 = gridLineH2;
    this.gridLineV1 = gridLineV1;
    this.gridLineV2 = gridLineV2;
    this.guideH1 = guideH1;
    this.guideH2 = guideH2;
    this.guideV1 = guideV1;
    this.guideV2 = guideV2;
    this.gyroProgress = gyroProgress;
    this.header = header;
    this.ivDirectionArrow = ivDirectionArrow;
    this.ivGhost = ivGhost;
    this.modeToggleGroup = modeToggleGroup;
    this.overlayBottom = overlayBottom;
    this.overlayLeft = overlayLeft;
    this.overlayRight = overlayRight;
    this.overlayTop = overlayTop;
    this.previewView = previewView;
    this.rvThumbnails = rvThumbnails;
    this.sliderColumns = sliderColumns;
    this.stitchProgressBar = stitchProgressBar;
    this.stitchProgressOverlay = stitchProgressOverlay;
    this.tvAeLock = tvAeLock;
    this.tvColumnsValue = tvColumnsValue;
    this.tvCounter = tvCounter;
    this.tvGhostHint = tvGhostHint;
    this.tvGyroStatus = tvGyroStatus;
    this.tvHint = tvHint;
    this.tvShakeWarning = tvShakeWarning;
    this.tvStitchStatus = tvStitchStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same view object that bind received, typed as ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes get no LayoutParams until a container
    // adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so inflate returns the layout's own root rather
    // than parent. The root is then added by hand. With attachToParent true, parent must be
    // non-null or addView throws.
    View root = inflater.inflate(R.layout.fragment_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its ID.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path, with id still
    // holding the ID that failed. The constructor runs only if control falls through every check.
    missingId: {
      // Lookups run in alphabetical order of ID name. With both btnAuto and tvHint missing, the
      // error names btnAuto, the first one hit, and says nothing about tvHint.
      id = R.id.btnAuto;
      MaterialButton btnAuto = ViewBindings.findChildViewById(rootView, id);
      if (btnAuto == null) {
        break missingId;
      }

      id = R.id.btnCapture;
      MaterialButton btnCapture = ViewBindings.findChildViewById(rootView, id);
      if (btnCapture == null) {
        break missingId;
      }

      id = R.id.btnClear;
      MaterialButton btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btnModeGrid;
      MaterialButton btnModeGrid = ViewBindings.findChildViewById(rootView, id);
      if (btnModeGrid == null) {
        break missingId;
      }

      id = R.id.btnModeHorizontal;
      MaterialButton btnModeHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (btnModeHorizontal == null) {
        break missingId;
      }

      id = R.id.btnModeVertical;
      MaterialButton btnModeVertical = ViewBindings.findChildViewById(rootView, id);
      if (btnModeVertical == null) {
        break missingId;
      }

      id = R.id.btnStitch;
      MaterialButton btnStitch = ViewBindings.findChildViewById(rootView, id);
      if (btnStitch == null) {
        break missingId;
      }

      id = R.id.controlPanel;
      // findChildViewById returns a generic type. A view with this ID that is not a LinearLayout
      // therefore fails right here with a ClassCastException rather than the missing-view error.
      LinearLayout controlPanel = ViewBindings.findChildViewById(rootView, id);
      if (controlPanel == null) {
        break missingId;
      }

      id = R.id.gridControls;
      LinearLayout gridControls = ViewBindings.findChildViewById(rootView, id);
      if (gridControls == null) {
        break missingId;
      }

      id = R.id.gridLineH1;
      View gridLineH1 = ViewBindings.findChildViewById(rootView, id);
      if (gridLineH1 == null) {
        break missingId;
      }

      id = R.id.gridLineH2;
      View gridLineH2 = ViewBindings.findChildViewById(rootView, id);
      if (gridLineH2 == null) {
        break missingId;
      }

      id = R.id.gridLineV1;
      View gridLineV1 = ViewBindings.findChildViewById(rootView, id);
      if (gridLineV1 == null) {
        break missingId;
      }

      id = R.id.gridLineV2;
      View gridLineV2 = ViewBindings.findChildViewById(rootView, id);
      if (gridLineV2 == null) {
        break missingId;
      }

      id = R.id.guideH1;
      // Guidelines are ordinary views in the hierarchy, so they are found by ID like any other
      // child.
      Guideline guideH1 = ViewBindings.findChildViewById(rootView, id);
      if (guideH1 == null) {
        break missingId;
      }

      id = R.id.guideH2;
      Guideline guideH2 = ViewBindings.findChildViewById(rootView, id);
      if (guideH2 == null) {
        break missingId;
      }

      id = R.id.guideV1;
      Guideline guideV1 = ViewBindings.findChildViewById(rootView, id);
      if (guideV1 == null) {
        break missingId;
      }

      id = R.id.guideV2;
      Guideline guideV2 = ViewBindings.findChildViewById(rootView, id);
      if (guideV2 == null) {
        break missingId;
      }

      id = R.id.gyroProgress;
      ProgressBar gyroProgress = ViewBindings.findChildViewById(rootView, id);
      if (gyroProgress == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.ivDirectionArrow;
      ImageView ivDirectionArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivDirectionArrow == null) {
        break missingId;
      }

      id = R.id.ivGhost;
      ImageView ivGhost = ViewBindings.findChildViewById(rootView, id);
      if (ivGhost == null) {
        break missingId;
      }

      id = R.id.modeToggleGroup;
      // MaterialButtonToggleGroup extends LinearLayout but is looked up under its own type, so
      // this ID must name a toggle group.
      MaterialButtonToggleGroup modeToggleGroup = ViewBindings.findChildViewById(rootView, id);
      if (modeToggleGroup == null) {
        break missingId;
      }

      id = R.id.overlayBottom;
      View overlayBottom = ViewBindings.findChildViewById(rootView, id);
      if (overlayBottom == null) {
        break missingId;
      }

      id = R.id.overlayLeft;
      View overlayLeft = ViewBindings.findChildViewById(rootView, id);
      if (overlayLeft == null) {
        break missingId;
      }

      id = R.id.overlayRight;
      View overlayRight = ViewBindings.findChildViewById(rootView, id);
      if (overlayRight == null) {
        break missingId;
      }

      id = R.id.overlayTop;
      View overlayTop = ViewBindings.findChildViewById(rootView, id);
      if (overlayTop == null) {
        break missingId;
      }

      id = R.id.previewView;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.rvThumbnails;
      RecyclerView rvThumbnails = ViewBindings.findChildViewById(rootView, id);
      if (rvThumbnails == null) {
        break missingId;
      }

      id = R.id.sliderColumns;
      Slider sliderColumns = ViewBindings.findChildViewById(rootView, id);
      if (sliderColumns == null) {
        break missingId;
      }

      id = R.id.stitchProgressBar;
      ProgressBar stitchProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (stitchProgressBar == null) {
        break missingId;
      }

      id = R.id.stitchProgressOverlay;
      FrameLayout stitchProgressOverlay = ViewBindings.findChildViewById(rootView, id);
      if (stitchProgressOverlay == null) {
        break missingId;
      }

      id = R.id.tvAeLock;
      TextView tvAeLock = ViewBindings.findChildViewById(rootView, id);
      if (tvAeLock == null) {
        break missingId;
      }

      id = R.id.tvColumnsValue;
      TextView tvColumnsValue = ViewBindings.findChildViewById(rootView, id);
      if (tvColumnsValue == null) {
        break missingId;
      }

      id = R.id.tvCounter;
      TextView tvCounter = ViewBindings.findChildViewById(rootView, id);
      if (tvCounter == null) {
        break missingId;
      }

      id = R.id.tvGhostHint;
      TextView tvGhostHint = ViewBindings.findChildViewById(rootView, id);
      if (tvGhostHint == null) {
        break missingId;
      }

      id = R.id.tvGyroStatus;
      TextView tvGyroStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvGyroStatus == null) {
        break missingId;
      }

      id = R.id.tvHint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tvShakeWarning;
      TextView tvShakeWarning = ViewBindings.findChildViewById(rootView, id);
      if (tvShakeWarning == null) {
        break missingId;
      }

      id = R.id.tvStitchStatus;
      TextView tvStitchStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStitchStatus == null) {
        break missingId;
      }

      // The cast to ConstraintLayout assumes that root class. A different root throws
      // ClassCastException only after all 39 child lookups have passed.
      return new FragmentCameraBinding((ConstraintLayout) rootView, btnAuto, btnCapture, btnClear,
          btnModeGrid, btnModeHorizontal, btnModeVertical, btnStitch, controlPanel, gridControls,
          gridLineH1, gridLineH2, gridLineV1, gridLineV2, guideH1, guideH2, guideV1, guideV2,
          gyroProgress, header, ivDirectionArrow, ivGhost, modeToggleGroup, overlayBottom,
          overlayLeft, overlayRight, overlayTop, previewView, rvThumbnails, sliderColumns,
          stitchProgressBar, stitchProgressOverlay, tvAeLock, tvColumnsValue, tvCounter,
          tvGhostHint, tvGyroStatus, tvHint, tvShakeWarning, tvStitchStatus);
    }
    // For a missing tvStitchStatus the message reads "Missing required view with ID:
    // com.jalnobex.panoramastitcher:id/tvStitchStatus".
    String missingId = rootView.getResources().getResourceName(id);
    // An exception is thrown instead of returning null, so a layout lacking any one view stops
    // binding outright.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
