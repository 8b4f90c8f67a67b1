/*
 * Picks a reaction pill background from two facts, whether the pill is selected and whether the
 * theme is dark, giving four possible drawables.
 */
package org.velreno.securesms.v2.extensions

import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import org.msb.vatan.R
import org.velreno.securesms.util.ThemeUtil

fun setBackgroundToReactionPill(view: LinearLayout, selected:  Boolean) {

    if (selected){
        // The theme is read from the view's own context on each call, so the pill follows that
        // context's theme.
        if(ThemeUtil.isDarkTheme(view.context)){
            view.background = ContextCompat.getDrawable(view.context, R.drawable.reaction_pill_background_selected_dark)
        }else{
            view.background = ContextCompat.getDrawable(view.context, R.drawable.reaction_pill_background_selected_light)
        }
    }else {
        if(ThemeUtil.isDarkTheme(view.context)){
            view.background = ContextCompat.getDrawable(view.context, R.drawable.reaction_pill_background_dark)
        }else{
            view.background = ContextCompat.getDrawable(view.context, R.drawable.reaction_pill_background_light)
        }
    }
}
