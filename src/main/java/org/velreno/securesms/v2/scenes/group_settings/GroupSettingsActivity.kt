/*
 * The group settings screen's host. Group updates that change what members may do publish the new
 * settings through groupSettingsLiveData, which an open settings screen follows.
 */
package org.velreno.securesms.v2.scenes.group_settings

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import org.msb.vatan.R
import org.velreno.securesms.BaseActivity

class GroupSettingsActivity : BaseActivity() {

    companion object {
        @JvmField
        val groupSettingsLiveData = MutableLiveData<GroupSettingsModel>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.group_settings_activity)
    }
}
