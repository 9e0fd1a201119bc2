/*
 * Singleton that turns user data, clicks, events and page opens into an event name plus optional
 * JSON properties and hands them to the call at the end of each method. Event names join a fixed
 * prefix or the given event string with page and element without separators, so page "Home" and
 * element "Buy" give the prefix followed by "HomeBuy". The vararg overloads read params as key,
 * value pairs and delegate to the JSONObject overloads.
 */
package com.pelmebex.kotlin.stats

import android.content.Context
import android.text.TextUtils
import com.pelmebex.common.DoubleBallApplication
import com.pelmebex.core.domain.User
import com.pelmebex.core.domain.UserProfile
import org.json.JSONException
import org.json.JSONObject
import java.util.regex.Pattern

object Analytics {
    /** Java callers that write Analytics.instance reach this object through it. */
    @JvmField
    val instance: Analytics = this

    fun trackUser(context: Context, user: User) {
        trackUser(context, user, null)
    }

    /**
     * When properties is given, fields are added to that same object, so the caller's JSONObject
     * is changed; a null user does nothing.
     */
    fun trackUser(context: Context, user: User?, properties: JSONObject?) {
        if (null == user) {
            return
        }

        try {
            val profile: JSONObject? = if (null == properties) JSONObject() else properties
            profile!!.put("用户名", user.name)
            profile!!.put("用户ID", user.id)
            val target: UserProfile? = user.userProfile
            val mobile: String? = target!!.getPhone()
            // Only an 11-character all-digit number is stored, masked to its first three and last
            // four digits, so "12345678901" becomes "123****8901"; any other value leaves the
            // field out.
            if (!TextUtils.isEmpty(mobile) && Pattern.compile("[0-9]*").matcher(mobile).matches() && mobile!!.length == 11) {
                profile!!.put("手机", mobile!!.replaceFirst("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2"))
            }

            com.zhuge.analysis.b.a.a().b(context, user.id, profile)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * With no params it tracks a plain click; an odd count throws IllegalArgumentException before
     * anything is tracked; otherwise ("a","1","b","2") becomes {"a":"1","b":"2"}, and a repeated
     * key keeps its last value.
     */
    fun trackElementClick(page: String, element: String, vararg params: String) {
        val len: Int = params.size
        if (len == 0) {
            trackClick(page, element)
        } else if (len % 2 != 0) {
            throw IllegalArgumentException("args length error,the args should be multiple of 2")
        } else {
            try {
                val prop: JSONObject = JSONObject()
                var i: Int = 0
                while (i < len) {
                    prop.put(params.get(i), params.get(i + 1))
                    i += 2
                }

                trackClick(page, element, prop)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    fun trackClick(page: String?, element: String?) {
        com.zhuge.analysis.b.a.a().a(DoubleBallApplication.getInstance(), "点击" + page + element)
    }

    fun trackClick(page: String?, element: String?, properties: JSONObject) {
        com.zhuge.analysis.b.a.a().a(DoubleBallApplication.getInstance(), "点击" + page + element, properties)
    }

    /**
     * Same pairing rules as trackElementClick, but the event name starts with eventString instead
     * of the click prefix.
     */
    fun trackEvent(eventString: String, page: String, element: String, vararg params: String) {
        var len: Int = params.size
        if (len == 0) {
            trackEvent(eventString, page, element)
        } else {
            if (len % 2 != 0) {
                throw IllegalArgumentException("args length error,the args should be multiple of 2")
            }

            try {
                val prop: JSONObject = JSONObject()
                var _len: Int = len
                var i: Int = 0
                while (i < _len) {
                    prop.put(params.get(i), params.get(i + 1))
                    i += 2
                }

                trackEvent(eventString, page, element, prop)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    fun trackEvent(eventString: String, page: String, element: String, properties: JSONObject) {
        com.zhuge.analysis.b.a.a().a(DoubleBallApplication.getInstance(), eventString + page + element, properties)
    }

    fun trackEvent(eventString: String, page: String, element: String) {
        com.zhuge.analysis.b.a.a().a(DoubleBallApplication.getInstance(), eventString + page + element)
    }

    /**
     * Page opens pass no context, unlike the click and event calls.
     */
    fun trackPageOpen(page: String) {
        com.zhuge.analysis.b.a.a().a("打开" + page)
    }

    fun trackPageOpen(page: String, properties: JSONObject) {
        com.zhuge.analysis.b.a.a().a("打开" + page, properties)
    }
}
