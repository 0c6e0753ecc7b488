/*
 * Stores one id, plus a second id and a fixed third value when the two-argument constructor is
 * used.
 */
package me.nordador.amapbase.map

class ClusterModel(private var mUuid: String) {


    private var mUuid1: String? = null
    private var mUuid2: String? = null

    constructor(mUuid: String, mUuid1: String) : this(mUuid) {
        this.mUuid1 = mUuid1
        mUuid2 = "11"
    }
}
