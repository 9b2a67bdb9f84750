package com.ts.sharedui.provision

import androidx.lifecycle.MutableLiveData

interface TSBlock {
    /**
     * Holds the journey picked in the block.
     */
    val itemSelectedLiveData: MutableLiveData<TSJourney>
}
