/*
 * Sets accessToken and a fresh sessionKey hashed from a random UUID, then returns the same user.
 */
package net.idik.artemis.data.model.global

import java.util.UUID
import net.idik.utils.extensions.md5Encode

fun User.with(accessToken: String): User {
    this.accessToken = accessToken
    sessionKey = UUID.randomUUID().toString().md5Encode()!!
    return this
}
