/*
 * Wraps a toolbar with a collapsible search view that opens and closes with a circular reveal
 * animation. initialize wires the search field so each text change and submit reaches the two
 * optional listeners, and the keyboard search key reaches the key listener. display expands the
 * search item and reveals the view from a given point, which is stored so hide can shrink back to
 * the same point. Collapsing the search item or pressing the navigation arrow both route to hide,
 * which notifies listeners before animating out.
 */
package org.velreno.securesms.components;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import org.msb.vatan.R;
import org.velreno.securesms.animation.AnimationCompleteListener;
import org.velreno.securesms.util.ServiceUtil;

public class SearchToolbar extends LinearLayout {

  public MenuItem            searchItem;
  public float               x;
  public float               y;
  public SearchListener      listener;
  public SearchEventKeyListener keyListener;

  public SearchToolbar(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize();
  }

  public final void initialize() {
    inflate(getContext(), R.layout.search_toolbar, this);
    setOrientation(VERTICAL);

    final Toolbar  toolbar       = findViewById(R.id.toolbar);
    final Drawable backArrow     = ContextCompat.getDrawable(getContext(), R.drawable.ic_arrow_back_white_24dp);
    // mutate gives this drawable its own state so the grey tint does not spread to other uses of
    // the same icon resource.
    backArrow.mutate();
    backArrow.setColorFilter(ContextCompat.getColor(getContext(),R.color.grey_700), PorterDuff.Mode.SRC_ATOP);

    // Without the toolbar view the method stops before any menu or listener is set up.
    if (toolbar == null) {
      return;
    }

    toolbar.setNavigationIcon(backArrow);
    toolbar.setCollapseIcon(backArrow);
    toolbar.inflateMenu(R.menu.search_toolbar_menu);


    searchItem = toolbar.getMenu().findItem(R.id.action_filter_search);

    SearchView              searchView = (SearchView) searchItem.getActionView();
    EditText                text       = searchView.findViewById(R.id.search_src_text);

    text.setOnEditorActionListener((tv, actionId, event) -> {
      // Only the keyboard search action is consumed; other actions fall through to default
      // handling.
      if (actionId == EditorInfo.IME_ACTION_SEARCH) {
        if (keyListener != null) {
          keyListener.onSearchKeyClicked(tv.getText().toString());
        }
        return true;
      }
      return false;
    });

    Display          display = ServiceUtil.getWindowManager(getContext()).getDefaultDisplay();
    Point            point   = new Point();

    display.getSize(point);

    // Using the larger screen dimension keeps the search view from being capped narrower in either
    // orientation.
    searchView.setMaxWidth(Math.max(point.x, point.y));
    searchView.setSubmitButtonEnabled(false);
    text.setHint(R.string.SearchToolbar_search);

    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        if (listener != null) {
          listener.onSearchTextChange(query);
        }
        if (keyListener != null) {
          keyListener.onSearchTextChange(query);
        }
        return true;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        // Every keystroke is handled like a submit, so listeners get live updates through
        // onSearchTextChange.
        return onQueryTextSubmit(newText);
      }
    });

    searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
      @Override
      public boolean onMenuItemActionExpand(MenuItem menuItem) {
        return true;
      }

      @Override
      public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        // Collapsing the action view, for example through collapse, closes the whole toolbar.
        hide();
        return true;
      }
    });

    toolbar.setNavigationOnClickListener(v -> hide());
  }

  public void display(float x, float y) {
    // Ignored while already visible, so a second call does not restart the reveal.
    if (getVisibility() != VISIBLE) {
      this.x = x;
      this.y = y;

      searchItem.expandActionView();

      // The radius grows from zero to the view width around the given point; visibility is set
      // before starting so the animation is seen.
      Animator circularReveal = ViewAnimationUtils.createCircularReveal(this, (int) x, (int) y, 0f, getWidth());
      circularReveal.setDuration(400);

      setVisibility(VISIBLE);

      circularReveal.start();
    }
  }

  public void collapse() {
    searchItem.collapseActionView();
  }

  public final void hide() {
    // Listeners hear about closing at once, while the view only turns invisible when the shrink
    // animation ends.
    if (getVisibility() == VISIBLE) {

      if (listener != null) {
        listener.onSearchClosed();
      }

      if (keyListener != null) {
        keyListener.onSearchClosed();
      }

      Animator hideAnimator = ViewAnimationUtils.createCircularReveal(this, (int) x, (int) y, getWidth(), 0f);
      hideAnimator.setDuration(400);
      hideAnimator.addListener(new AnimationCompleteListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
          setVisibility(View.INVISIBLE);
        }
      });

      hideAnimator.start();
    }
  }

  public boolean isVisible() {
    return getVisibility() == VISIBLE;
  }

  public void setListener(SearchListener listener) {
    this.listener = listener;
  }

  public void setEventKeyListener(SearchEventKeyListener listener) {
    this.keyListener = listener;
  }

  public interface SearchListener {
    void onSearchTextChange(String text);
    void onSearchClosed();
  }

  public interface SearchEventKeyListener {
    void onSearchKeyClicked(String text);

    void onSearchTextChange(String text);

    void onSearchClosed();
  }
}
