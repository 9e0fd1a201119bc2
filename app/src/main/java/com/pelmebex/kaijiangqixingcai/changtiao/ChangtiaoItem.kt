/*
 * Holds one ChangtiaoAdapter entry: the id passed to ChangtiaoDetailActivity, a display name, an
 * image resource and a usage-count string.
 */
package com.pelmebex.kaijiangqixingcai.changtiao

class ChangtiaoItem(val id: String, val name: String, val resId: Int, val count: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChangtiaoItem) {
            return false
        }
        return id == other.id && name == other.name && resId == other.resId && count == other.count
    }

    /**
     * Mixes all four fields with multiplier 31, matching equals so that equal items hash alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + resId
        result = 31 * result + count.hashCode()
        return result
    }

    override fun toString(): String {
        return "ChangtiaoConfig(id=$id, name=$name, res=$resId, count=$count)"
    }
}
