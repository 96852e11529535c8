/*
 * Root entity type that makes all subclasses java.io.Serializable.
 */
package com.velneto.search.common.base

import java.io.Serializable

open class BaseEntity : Serializable
