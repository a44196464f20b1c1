/*
 * Exception that the image decoder and loader throw when decoding yields no bitmap.
 */
package im.dlg.sdk.util.images.common

class ImageLoadException(message: String) : Exception(message)
