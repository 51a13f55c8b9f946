/*
 * Fetches an image with Picasso and sets it as a menu item's icon. loadIcon starts the request,
 * and the target field receives the bitmap and wraps it in a BitmapDrawable built with the
 * context's resources.
 */
package com.garlano.mytuner_podcasts_android.util.view_ext

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.MenuItem
import com.garlano.mytuner_podcasts_android.R
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class MenuItemIconLoader(private val item: MenuItem, val context: Context) {

    /**
     * Kept in a field because Picasso holds Target references weakly, so a local target could be
     * collected before the load finishes.
     */
    private val target = object : Target {
        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            val drawable = BitmapDrawable(context.resources, bitmap)
            item.icon = drawable
        }

        override fun onBitmapFailed(e: Exception?, drawable: Drawable?) {
        }

        override fun onPrepareLoad(drawable: Drawable?) {
        }
    }

    /**
     * Loads the image at [flag_url] and sets it as the menu item's icon.
     */
    fun loadIcon(resources: Resources?, flag_url: String) {
        Picasso.get().load(flag_url).placeholder(R.drawable.placeholder).into(target)
    }

}
