/*
 * Stands in for the payment plug-in's native library libucpayplugin, which PluginBitmap loads
 * (System.loadLibrary("ucpayplugin")). No native method is declared anywhere, so it is empty.
 */
