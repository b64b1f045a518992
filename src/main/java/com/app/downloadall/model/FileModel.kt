/*
 * Pairs a file name with its URI, kept as a string.
 */
package com.app.downloadall.model

data class FileModel (val name : String, val uri : String)
