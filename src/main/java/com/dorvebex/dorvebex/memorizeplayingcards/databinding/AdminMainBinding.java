/*
 * Holds the admin layout's toolbar and frame container, each looked up by id once when the binding
 * is built from the inflated root view, so callers use these fields instead of searching the view
 * tree again. The layout has no variables and no observed fields, so the binding hooks report
 * nothing pending and change no view.
 */
package com.dorvebex.dorvebex.memorizeplayingcards.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dorvebex.dorvebex.memorizeplayingcards.R;

/** Binding of layout activity_admin, written as the data binding compiler would generate it. */
public class AdminMainBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout activityAdminContainer;

  @NonNull
  public final Toolbar activityAdminToolbar;

  public AdminMainBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The 0 tells the base class there are no observable fields to track, which matches
    // onFieldChange always returning false.
    super(bindingComponent, root, 0);
    this.activityAdminContainer = root.findViewById(R.id.activity_admin_container);
    this.activityAdminToolbar = root.findViewById(R.id.activity_admin_toolbar);
  }

  @Override
  public void invalidateAll() {
    // Schedules a rebind, which ends in the empty executeBindings below, so no view changes.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // the layout declares no variables
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
  }
}
