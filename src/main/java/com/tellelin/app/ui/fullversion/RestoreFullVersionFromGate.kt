/*
 * Triggers a full-version restore and ignores whether anything was restored.
 */
package com.tellelin.app.ui.fullversion

import com.tellelin.app.data.fullversion.FullVersionService

suspend fun restoreFullVersionFromGate() {
    FullVersionService.restore()
}
