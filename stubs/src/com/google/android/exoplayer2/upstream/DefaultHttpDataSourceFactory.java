// Stand-in for the ExoPlayer library type of the same name (not served on the registries here):
// makes plain HTTP sources; the user agent and meter are not used here.
package com.google.android.exoplayer2.upstream;

public class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
	public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter bandwidthMeter) {
	}

	@Override
	public HttpDataSource createDataSource() {
		return new HttpDataSource() {
		};
	}
}
