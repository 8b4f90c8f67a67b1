/*
 * Reads a temporary file (an attachment assembled from its chunks) and deletes it once closed.
 */
package org.velreno.securesms.attachments

import java.io.File
import java.io.FileInputStream

class AutoDeleteFileInputStream(private val file: File) : FileInputStream(file) {

    override fun close() {
        try {
            super.close()
        } finally {
            file.delete()
        }
    }
}
