/*
 * Subclasses FileProvider without adding behaviour, giving the app its own provider class.
 */
package com.velneto.search.common.api

import androidx.core.content.FileProvider

class ZyFileProvider:FileProvider()
