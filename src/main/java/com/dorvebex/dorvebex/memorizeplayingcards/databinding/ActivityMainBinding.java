/*
 * Keeps direct references to the six buttons of the main screen, each looked up once by id in the
 * constructor. The layout declares no variables and no observed fields, so every binding hook
 * either does nothing or reports false.
 */
package com.dorvebex.dorvebex.memorizeplayingcards.databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dorvebex.dorvebex.memorizeplayingcards.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/** Binding of layout activity_main, written as the data binding compiler would generate it. */
public class ActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final Button cardTrainingBtn;

  @NonNull
  public final Button memoriseDeckBtn;

  @NonNull
  public final Button recallDeckBtn;

  @NonNull
  public final Button setupAdminBtn;

  @NonNull
  public final FloatingActionButton showHelpFab;

  @NonNull
  public final FloatingActionButton showInfoFab;

  public ActivityMainBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The 0 is the number of observed fields, which is why onFieldChange never has anything to
    // react to.
    super(bindingComponent, root, 0);
    // If an id were absent from the root's view tree, findViewById would leave its field null
    // despite the @NonNull annotation.
    this.cardTrainingBtn = root.findViewById(R.id.card_training_btn);
    this.memoriseDeckBtn = root.findViewById(R.id.memorise_deck_btn);
    this.recallDeckBtn = root.findViewById(R.id.recall_deck_btn);
    this.setupAdminBtn = root.findViewById(R.id.setup_admin_btn);
    this.showHelpFab = root.findViewById(R.id.show_help_fab);
    this.showInfoFab = root.findViewById(R.id.show_info_fab);
  }

  @Override
  public void invalidateAll() {
    // This only schedules a rebind; because executeBindings is empty, the rebind changes no view.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // There is never anything waiting to be bound, so this always reports false.
    return false;
  }

  /**
   * Returning false tells data binding that the variable id does not belong to this layout.
   */
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // the layout declares no variables
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  /**
   * There are no binding expressions to evaluate, so this method is left empty.
   */
  @Override
  protected void executeBindings() {
  }
}
