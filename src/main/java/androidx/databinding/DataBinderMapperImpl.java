package androidx.databinding;

import android.view.View;

import com.dorvebex.dorvebex.memorizeplayingcards.BR;
import com.dorvebex.dorvebex.memorizeplayingcards.R;
import com.dorvebex.dorvebex.memorizeplayingcards.databinding.ActivityMainBinding;
import com.dorvebex.dorvebex.memorizeplayingcards.databinding.AdminMainBinding;

/**
 * The mapper that DataBindingUtil looks up, written as the data binding compiler would generate
 * it: it maps the app's data binding layouts to their binding classes.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    if (layoutId == R.layout.activity_main) {
      return new ActivityMainBinding(component, view);
    }
    if (layoutId == R.layout.activity_admin) {
      return new AdminMainBinding(component, view);
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // no layout of the app has merge roots
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if ("layout/activity_main_0".equals(tag)) {
      return R.layout.activity_main;
    }
    if ("layout/activity_admin_0".equals(tag)) {
      return R.layout.activity_admin;
    }
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return localId == BR._all ? "_all" : null;
  }
}
