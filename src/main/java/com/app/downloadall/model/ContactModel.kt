/*
 * Holds a success string, a message and a datetime as plain values.
 */
package com.app.downloadall.model

data class ContactModel (val success : String, val msg : String, val datetime : String)
