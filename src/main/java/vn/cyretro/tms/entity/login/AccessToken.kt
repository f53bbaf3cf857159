/*
 * Holds an access token string and its expiry, both nullable.
 */
package vn.cyretro.tms.entity.login

class AccessToken {
    var Token: String? = null

    var TokenExpired: String? = null
}
