/*
 * Stand-in for LibVLC's failure to start; the stand-in player always starts.
 */
package org.videolan.libvlc;

public class LibVlcException extends Exception {
}
