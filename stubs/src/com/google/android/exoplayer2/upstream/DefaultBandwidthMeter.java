// Stand-in for the ExoPlayer library type of the same name (not served on the registries here):
// a plain meter object that the data source factories are handed.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {
}
