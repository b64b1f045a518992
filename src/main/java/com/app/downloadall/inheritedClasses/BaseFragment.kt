/*
 * Declares an empty class BaseFragment with no members or superclass.
 */
package com.app.downloadall.inheritedClasses

class BaseFragment
