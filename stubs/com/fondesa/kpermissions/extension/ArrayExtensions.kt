// Stand-in for kpermissions 2.x (not served by a registry): joins permission names for a
// rationale text.
package com.fondesa.kpermissions.extension

fun Array<out String>.flatString(): String = joinToString(", ")
