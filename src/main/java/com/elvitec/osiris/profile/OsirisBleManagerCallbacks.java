/*
 * Combines the library's connection callbacks with the NVM config and internet status callbacks
 * into the single type OsirisBleManager reports to.
 */
package com.elvitec.osiris.profile;

import com.elvitec.osiris.profile.callback.InternetStatusCallback;
import com.elvitec.osiris.profile.callback.NvmConfigCallback;

import no.nordicsemi.android.ble.BleManagerCallbacks;

public interface OsirisBleManagerCallbacks extends BleManagerCallbacks,
        NvmConfigCallback,
        InternetStatusCallback {}
