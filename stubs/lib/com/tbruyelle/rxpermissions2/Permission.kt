// Stand-in for the unserved library RxPermissions (Permission): only the members this app calls.
package com.tbruyelle.rxpermissions2

/** The outcome of a request: [name] lists the permissions asked, [granted] is true if all were. */
class Permission(val name: String, val granted: Boolean)
