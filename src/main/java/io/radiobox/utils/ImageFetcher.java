package io.radiobox.utils;

/**
 * Image loading goes through Universal Image Loader; MainActivity only keeps a field of this type.
 */
public class ImageFetcher {
}
