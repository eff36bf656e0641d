// Stand-in for the ExoPlayer library type of the same name (not served on the registries here):
// keeps the user agent and meter that HTTP sources are made with.
package com.google.android.exoplayer2.upstream;

public class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
	private final String userAgent;
	private final DefaultBandwidthMeter bandwidthMeter;

	public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter bandwidthMeter) {
		this.userAgent = userAgent;
		this.bandwidthMeter = bandwidthMeter;
	}

	@Override
	public HttpDataSource createDataSource() {
		return new HttpDataSource() {
		};
	}
}
