package org.velreno.securesms.groups;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.msb.vatan.R;

/**
 * The "n more" row below a members or common groups list: an arrow and the count still hidden.
 */
public class LoadMoreItem extends LinearLayout {

  private ImageView icon;
  private TextView  text;

  public LoadMoreItem(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
    icon = findViewById(R.id.load_more_icon);
    text = findViewById(R.id.load_more_text);
  }

  public void setResourceForLoadMore(int iconResource, String title) {
    icon.setImageResource(iconResource);
    text.setText(title);
  }
}
