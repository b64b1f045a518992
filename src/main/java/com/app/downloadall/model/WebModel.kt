/*
 * Pairs a display name with a page URL and an image URL.
 */
package com.app.downloadall.model

data class WebModel (val name : String, val url : String, val image_url : String)
