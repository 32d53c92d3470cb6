// Stand-in for com.marcinmoskala.kotlinpreferences' serializer hook: turns stored objects into strings and back.
package com.marcinmoskala.kotlinpreferences

import java.lang.reflect.Type

interface Serializer {
    fun serialize(value: Any): String

    fun deserialize(text: String, type: Type): Any
}
