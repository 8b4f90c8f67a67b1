/*
 * The app's resources in the language the user chose.
 */
package org.velreno.securesms.util

import android.content.Context
import android.content.res.Resources

fun getResources(context: Context): Resources = ResourceUtil.getResources(context)
