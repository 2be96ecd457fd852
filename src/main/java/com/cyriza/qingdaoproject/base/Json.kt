/*
 * Holds one shared Gson instance in a companion object, and any caller can replace it.
 */
package com.cyriza.qingdaoproject.base

import com.google.gson.Gson

class Json {
    companion object {
        var gson: Gson = Gson()
    }
}
